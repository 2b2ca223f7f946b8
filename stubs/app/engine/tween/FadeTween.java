// Stand-in for the engine's fade tween: a view's opacity moving to the given value.
package app.engine.tween;

public class FadeTween extends Tween {
   public float from = 1f, to;

   public FadeTween( float opacity ) {
      super(0.25f);
      this.to = opacity;
   }

   @Override
   public int getType() {
      return 3;
   }

   @Override
   public float getValue() {
      return from + (to - from) * getProgress();
   }
}
