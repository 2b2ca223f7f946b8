// Stand-in for the engine's UI element: a rectangle in table units (x, y its lower left corner,
// y up) drawn with a texture, shown or hidden, selectable and hit-tested by its rectangle.
package app.engine.ui;

import java.util.ArrayList;

import app.engine.host.GameHost;
import app.engine.texture.Texture;
import app.engine.widget.ListItem;

public class TextureElement extends ListItem {
   public int index;
   public float x, y, width, height;
   public Texture texture;
   public boolean selected = false;
   public float red = 1f, green = 1f, blue = 1f;
   public GameHost host = null;
   /** Attached nodes; the first is the element's own quad and effect. */
   public ArrayList<ElementNode> nodes = new ArrayList<ElementNode>();

   public TextureElement() {
      nodes.add(new ElementNode());
   }

   public ArrayList<ElementNode> getNodes() {
      return nodes;
   }

   public void setRect( float x, float y, float width, float height ) {
      this.x = x;
      this.y = y;
      this.width = width;
      this.height = height;
   }

   public void setSelected( boolean selected ) {
      this.selected = selected;
   }

   public void setColor( float red, float green, float blue ) {
      this.red = red;
      this.green = green;
      this.blue = blue;
   }

   /** True when the element is shown and the point (table units) lies in its rectangle. */
   public boolean hitTest( int pointer, int px, int py ) {
      return visible && px >= x && px <= x + width && py >= y && py <= y + height;
   }

   /** Prepares the element for drawing on the host. */
   public void refresh( GameHost host ) {
      this.host = host;
   }
}
