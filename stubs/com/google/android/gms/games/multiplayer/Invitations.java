// Stand-in for Google Play Games' Invitations API (Games.Invitations): no network; it keeps the registered listener,
// and deliver, the service's side, hands an invitation to it.
package com.google.android.gms.games.multiplayer;

import com.google.android.gms.common.api.GoogleApiClient;

public class Invitations {

    private OnInvitationReceivedListener listener;

    public synchronized void registerInvitationListener(GoogleApiClient client, OnInvitationReceivedListener listener) {
        this.listener = listener;
    }

    /** The service's side: an invitation arrives for the signed-in player. */
    public void deliver(Invitation invitation) {
        OnInvitationReceivedListener l;
        synchronized (this) {
            l = listener;
        }
        if (l != null)
            l.onInvitationReceived(invitation);
    }
}
