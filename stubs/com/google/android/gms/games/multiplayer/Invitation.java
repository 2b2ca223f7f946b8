// Stand-in for Google Play Games' Invitation: an invitation to a real-time room, known by its id.
package com.google.android.gms.games.multiplayer;

public class Invitation {

    private final String id;

    public Invitation(String id) {
        this.id = id;
    }
}
