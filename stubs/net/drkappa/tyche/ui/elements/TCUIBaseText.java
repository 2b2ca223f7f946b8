// Stand-in for the engine's text element: a line of text in a rectangle, in a colour.
package net.drkappa.tyche.ui.elements;

import app.engine.host.GameHost;
import app.engine.ui.TextureElement;

public class TCUIBaseText extends TextureElement {
   public String text = "";
   /** The text as last prepared by refresh. */
   public String shownText = "";

   public void setText( String text ) {
      this.text = text;
   }

   public String getText() {
      return text;
   }

   @Override
   public void refresh( GameHost host ) {
      super.refresh(host);
      shownText = text;
   }
}
