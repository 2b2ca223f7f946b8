// Stand-in for the engine's texture binding: a texture bound to a texture unit.
package app.engine.wrapper;

import app.engine.texture.Texture;

public class RawWrapper2D {
   public Texture texture;
   public int unit;

   public RawWrapper2D( Texture texture, int unit ) {
      this.texture = texture;
      this.unit = unit;
   }
}
