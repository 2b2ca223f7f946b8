// Stand-in for the engine's GL state: the depth test, 0 off, 1 on (renderer only; holds the value).
package app.engine.gl;

public class DepthTest extends GLState {
   public DepthTest( int mode ) {
      super(mode);
   }
}
