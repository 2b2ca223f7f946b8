// Stand-in for the engine's GL state settings (clear colour, face culling, depth test): renderer
// only, they hold their values.
package app.engine.gl;

public class GLState {
   public float[] values;

   GLState( float... values ) {
      this.values = values;
   }
}
