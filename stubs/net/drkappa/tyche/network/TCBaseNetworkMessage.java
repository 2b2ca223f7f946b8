// Stand-in for the engine's network message: the text one device sends the other.
package net.drkappa.tyche.network;

public class TCBaseNetworkMessage {
   public String payload;

   public TCBaseNetworkMessage( String payload ) {
      this.payload = payload;
   }
}
