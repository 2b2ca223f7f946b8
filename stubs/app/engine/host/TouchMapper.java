// Stand-in for the engine's touch mapper: the area touches map onto, and the last touch mapped.
package app.engine.host;

public class TouchMapper {
   public float areaWidth = 90f, areaHeight = 160f, pixelWidth = 900f, pixelHeight = 1600f;
   /** The last touch in area units (y up), or NaN after reset. */
   public float lastX = Float.NaN, lastY = Float.NaN;

   public void setArea( float areaWidth, float areaHeight, float pixelWidth, float pixelHeight ) {
      this.areaWidth = areaWidth;
      this.areaHeight = areaHeight;
      this.pixelWidth = pixelWidth;
      this.pixelHeight = pixelHeight;
   }

   /** Maps a touch at pixel x, y of a screen of the given size. */
   public void map( float x, float y, int screenWidth, int screenHeight ) {
      lastX = x * areaWidth / screenWidth;
      lastY = areaHeight - y * areaHeight / screenHeight;
   }

   public void reset() {
      lastX = lastY = Float.NaN;
   }
}
