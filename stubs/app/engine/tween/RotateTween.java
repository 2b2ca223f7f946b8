// Stand-in for the engine's rotate tween: an angle from one value to another.
package app.engine.tween;

public class RotateTween extends Tween {
   public float from, to;

   public RotateTween( float from, float to, float duration ) {
      super(duration);
      this.from = from;
      this.to = to;
   }

   @Override
   public int getType() {
      return 1;
   }

   @Override
   public float getValue() {
      return from + (to - from) * getProgress();
   }
}
