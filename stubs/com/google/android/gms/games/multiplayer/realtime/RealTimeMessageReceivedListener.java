// Stand-in for Google Play Games' RealTimeMessageReceivedListener: a message from a peer in the room.
package com.google.android.gms.games.multiplayer.realtime;

public interface RealTimeMessageReceivedListener {
    void onRealTimeMessageReceived(RealTimeMessage message);
}
