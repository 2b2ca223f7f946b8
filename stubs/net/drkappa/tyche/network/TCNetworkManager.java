// Stand-in for the engine's network manager: the local (same network) and remote sessions.
package net.drkappa.tyche.network;

import app.engine.host.GameHost;

public class TCNetworkManager {
   private final TCNetworkSession local, remote;

   public TCNetworkManager( GameHost host ) {
      local = new TCNetworkSession(host);
      remote = new TCNetworkSession(host);
   }

   public TCNetworkSession getLocalSession() {
      return local;
   }

   public TCNetworkSession getRemoteSession() {
      return remote;
   }
}
