// Stand-in for the engine's slide tween: a position moving in a straight line to its target.
package app.engine.tween;

import com.badlogic.gdx.math.Vector2;

public class SlideTween extends Tween {
   public Vector2 start, end;
   private final Vector2 position = new Vector2();

   public SlideTween( Vector2 start, Vector2 end, float duration ) {
      super(duration);
      this.start = new Vector2(start);
      this.end = new Vector2(end);
   }

   public void setStart( Vector2 start ) {
      this.start.set(start);
   }

   public Vector2 getPosition() {
      return position.set(start).lerp(end, getProgress());
   }

   @Override
   public int getType() {
      return 2;
   }

   /** Distance covered so far. */
   @Override
   public float getValue() {
      return start.dst(end) * getProgress();
   }
}
