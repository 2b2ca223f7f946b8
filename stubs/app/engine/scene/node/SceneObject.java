// Stand-in for the engine's scene object: a scene node drawn through its view.
package app.engine.scene.node;

import app.engine.view.BaseView;
import app.engine.widget.ListItem;

public class SceneObject extends ListItem {
   public BaseView view = null;

   public BaseView getView() {
      return view;
   }

   public void setView( BaseView view ) {
      this.view = view;
   }

   /** The view that holds the object's transform and model. */
   public BaseView getModel() {
      return view;
   }
}
