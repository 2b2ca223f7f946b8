// Stand-in for Google Play Games' Participant: a room member with the participant id, player id and connection
// state its creator gave.
package com.google.android.gms.games.multiplayer;

public class Participant {

    private final String id, playerId;
    private final boolean connected;

    public Participant(String id, String playerId, boolean connected) {
        this.id = id;
        this.playerId = playerId;
        this.connected = connected;
    }

    public String getParticipantId() {
        return id;
    }

    public String getPlayerId() {
        return playerId;
    }

    public boolean isConnectedToRoom() {
        return connected;
    }
}
