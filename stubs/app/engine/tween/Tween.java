// Stand-in for the engine's tween: a value that runs from one end to the other over a duration,
// advanced by the seconds given to update.
package app.engine.tween;

public abstract class Tween {
   public float duration;
   public float elapsed = 0f;
   public int channel = 0;
   protected boolean started = false;
   protected boolean finished = false;

   protected Tween( float duration ) {
      this.duration = duration;
   }

   /** 1 rotate, 2 slide, 3 fade */
   public abstract int getType();

   /** The current value of a one-number tween. */
   public abstract float getValue();

   public void update( float seconds ) {
      started = true;
      elapsed += seconds;
      if (elapsed >= duration)
         finished = true;
   }

   /** Fraction done, 0 to 1. */
   public float getProgress() {
      return duration <= 0f ? (started ? 1f : 0f) : Math.min(1f, elapsed / duration);
   }

   public int getChannel() {
      return channel;
   }

   public void setChannel( int channel ) {
      this.channel = channel;
   }

   public boolean isStarted() {
      return started;
   }

   public boolean isFinished() {
      return finished;
   }
}
