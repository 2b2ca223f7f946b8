// Stand-in for the engine's scene node: anything a group or the scene holds, shown or hidden.
package app.engine.widget;

import app.engine.widget.list.ListModel;

public class ListItem {
   public ListModel parent = null;
   public boolean visible = true;

   public void setVisible( boolean visible ) {
      this.visible = visible;
   }

   public boolean isVisible() {
      return visible;
   }
}
