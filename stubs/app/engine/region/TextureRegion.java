// Stand-in for the engine's material: a named shader with its bound textures.
package app.engine.region;

import java.util.ArrayList;
import java.util.Arrays;

import app.engine.texture.Texture;
import app.engine.wrapper.RawWrapper2D;

public class TextureRegion {
   public String name;
   public Texture shader;
   public ArrayList<RawWrapper2D> textures;

   public TextureRegion( String name, Texture shader, RawWrapper2D... textures ) {
      this.name = name;
      this.shader = shader;
      this.textures = new ArrayList<RawWrapper2D>(Arrays.asList(textures));
   }
}
