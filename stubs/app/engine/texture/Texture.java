// Stand-in for the engine's texture (and shader) handle: a placeholder of one solid colour kept
// with the name it was asked for and the file it names; nothing is read or drawn.
package app.engine.texture;

public class Texture {
   public String name;
   public String path;
   public int color;

   public Texture( String name, String path ) {
      this.name = name;
      this.path = path;
      this.color = 0xFF000000 | (name.hashCode() & 0xFFFFFF);
   }
}
