// Stand-in for the engine's mesh: a quad by its centre and half size; holds values, draws nothing.
package app.engine.scene;

import com.badlogic.gdx.math.Vector2;

public class DealerPanel {
   public Vector2 center, halfSize, uvScale;
   public float[] offset = new float[3];

   public DealerPanel( Vector2 center, Vector2 halfSize, Vector2 uvScale ) {
      this.center = new Vector2(center);
      this.halfSize = new Vector2(halfSize);
      this.uvScale = new Vector2(uvScale);
   }
}
