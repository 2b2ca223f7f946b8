// Stand-in for Google Play Games' OnInvitationReceivedListener: told of each invitation that the service delivers.
package com.google.android.gms.games.multiplayer;

/**
 * The real listener also declares onInvitationRemoved, but only onInvitationReceived exists here.
 */
public interface OnInvitationReceivedListener {
    void onInvitationReceived(Invitation invitation);
}
