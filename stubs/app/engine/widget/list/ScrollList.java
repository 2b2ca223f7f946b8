// Stand-in for the engine's camera node: a node of the scene that views it through a camera.
package app.engine.widget.list;

import app.engine.camera.Camera2D;

public class ScrollList extends ListModel {
   public Camera2D camera;

   public ScrollList( Camera2D camera ) {
      this.camera = camera;
   }

   public void setCamera( Camera2D camera ) {
      this.camera = camera;
   }

   public Camera2D getView() {
      return camera;
   }
}
