// Stand-in for the engine's node group: an ordered list of scene nodes shown or hidden together.
package app.engine.widget.list;

import java.util.ArrayList;

import app.engine.widget.ListItem;

public class ListModel extends ListItem {
   public ArrayList<ListItem> items = new ArrayList<ListItem>();
   /** The index of the node drawn highlighted, or -1. */
   public int highlighted = -1;

   public void add( ListItem item ) {
      items.add(item);
      item.parent = this;
   }

   public void remove( ListItem item ) {
      if (items.remove(item))
         item.parent = null;
   }

   public void clear() {
      for (ListItem item : items)
         item.parent = null;
      items.clear();
      highlighted = -1;
   }

   public void highlight( int index ) {
      highlighted = index;
   }

   public ListItem getCard( int index ) {
      return items.get(index);
   }

   public int getCount() {
      return items.size();
   }

   /** The nodes in order, as getCard gives them. */
   public ArrayList<ListItem> getNodes() {
      ArrayList<ListItem> nodes = new ArrayList<ListItem>();
      for (int i = 0; i < getCount(); i++)
         nodes.add(getCard(i));
      return nodes;
   }
}
