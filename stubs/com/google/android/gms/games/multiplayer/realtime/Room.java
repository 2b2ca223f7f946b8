// Stand-in for Google Play Games' real-time Room: its id and the participants (with their connection state)
// that its creator gave.
package com.google.android.gms.games.multiplayer.realtime;

import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;
import java.util.List;

public class Room {

    private final String roomId;
    private final ArrayList<Participant> participants;

    public Room(String roomId, List<Participant> participants) {
        this.roomId = roomId;
        this.participants = new ArrayList<>(participants);
    }

    public String getRoomId() {
        return roomId;
    }

    public ArrayList<Participant> getParticipants() {
        return new ArrayList<>(participants);
    }

    public ArrayList<String> getParticipantIds() {
        ArrayList<String> ids = new ArrayList<>();
        for (Participant p : participants)
            ids.add(p.getParticipantId());
        return ids;
    }

    /** The participant id of the given player in this room, or null when the player is not in it. */
    public String getParticipantId(String playerId) {
        for (Participant p : participants)
            if (p.getPlayerId() != null && p.getPlayerId().equals(playerId))
                return p.getParticipantId();
        return null;
    }
}
