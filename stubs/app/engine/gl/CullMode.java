// Stand-in for the engine's GL state: face culling, 0 off, 1 on (renderer only; holds the value).
package app.engine.gl;

public class CullMode extends GLState {
   public CullMode( int mode ) {
      super(mode);
   }
}
