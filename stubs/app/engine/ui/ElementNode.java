// Stand-in for the engine's node attached to a UI element: the quad it draws and the effect
// (blink, pulse) that can run on it.
package app.engine.ui;

import app.engine.widget.ListItem;

public class ElementNode extends ListItem {
   public final ListItem item = new ListItem();
   public boolean enabled = false;

   public ListItem getItem() {
      return item;
   }

   /** The effect on the node; setEnabled starts or stops it. */
   public ElementNode getAnimator() {
      return this;
   }

   /** Starts or stops the effect; starting it shows the quad again. */
   public void setEnabled( boolean enabled ) {
      this.enabled = enabled;
      if (enabled)
         item.setVisible(true);
   }
}
