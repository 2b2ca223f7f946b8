// Stand-in for the engine's camera, on libGDX's own OrthographicCamera.
package app.engine.camera;

import com.badlogic.gdx.graphics.OrthographicCamera;

public class Camera2D extends OrthographicCamera {

   public Camera2D( float viewportWidth, float viewportHeight ) {
      super(viewportWidth, viewportHeight);
   }

   /** Updates the matrices; the frustum (culling, and native in libGDX) is left out as nothing is drawn. */
   @Override
   public void update( boolean updateFrustum ) {
      super.update(false);
   }

   public void setViewport( float width, float height ) {
      viewportWidth = width;
      viewportHeight = height;
   }
}
