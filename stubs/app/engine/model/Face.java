// Stand-in for the engine's model face: one side of a model and the material it shows.
package app.engine.model;

import app.engine.region.TextureRegion;

public class Face {
   public TextureRegion material;

   public Face( TextureRegion material ) {
      this.material = material;
   }
}
