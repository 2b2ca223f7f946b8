// Stand-in for the engine's GL state: the colour the screen is cleared to (renderer only; holds the value).
package app.engine.gl;

public class ClearColor extends GLState {
   public ClearColor( float r, float g, float b, float a ) {
      super(r, g, b, a);
   }
}
