// Stand-in for the engine's network session: keeps each message sent, and hands each message
// received to the host's current screen.
package net.drkappa.tyche.network;

import java.util.ArrayList;

import app.engine.core.Screen;
import app.engine.host.GameHost;

public class TCNetworkSession {
   public ArrayList<String> sent = new ArrayList<String>();
   private final GameHost host;

   public TCNetworkSession( GameHost host ) {
      this.host = host;
   }

   public void send( String text ) {
      sent.add(text);
   }

   /** A message from the peer. */
   public void receive( String text ) {
      Screen s = host.getScreenManager().getCurrentScreen();
      if (s != null)
         s.onNetworkMessage(new TCBaseNetworkMessage(text));
   }
}
