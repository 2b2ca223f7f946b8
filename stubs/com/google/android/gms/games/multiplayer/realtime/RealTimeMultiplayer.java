// Stand-in for Google Play Games' RealTimeMultiplayer API (Games.RealTimeMultiplayer): no network; it keeps each
// reliable message sent and each room left, tells the leaving listener, and gives a waiting-room intent naming the room.
package com.google.android.gms.games.multiplayer.realtime;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.ArrayList;
import java.util.List;

public class RealTimeMultiplayer {

    public static final String ACTION_WAITING_ROOM = "com.google.android.gms.games.SHOW_REAL_TIME_WAITING_ROOM";
    public static final String EXTRA_ROOM = "room", EXTRA_MIN_PARTICIPANTS = "min_participants_to_start";

    /** Called when a reliable message has been sent. */
    public interface ReliableMessageSentCallback {
        void onRealTimeMessageSent(int statusCode, int tokenId, String recipientParticipantId);
    }

    /** One reliable message sent: the room, the recipient and the bytes. */
    public static final class SentMessage {
        public final String roomId, recipientParticipantId;
        public final byte[] data;

        SentMessage(String roomId, String recipientParticipantId, byte[] data) {
            this.roomId = roomId;
            this.recipientParticipantId = recipientParticipantId;
            this.data = data.clone();
        }
    }

    public final List<SentMessage> sentMessages = new ArrayList<>();
    public final List<String> leftRooms = new ArrayList<>();

    public void leave(GoogleApiClient client, RoomUpdateListener listener, String roomId) {
        synchronized (this) {
            leftRooms.add(roomId);
        }
        // The listener is told at once, in this call, always with STATUS_OK, while the real
        // service reports leaving later.
        if (listener != null)
            listener.onLeftRoom(GamesStatusCodes.STATUS_OK, roomId);
    }

    public Intent getWaitingRoomIntent(GoogleApiClient client, Room room, int minParticipantsToStart) {
        return new Intent(ACTION_WAITING_ROOM)
                .putExtra(EXTRA_ROOM, room.getRoomId())
                .putExtra(EXTRA_MIN_PARTICIPANTS, minParticipantsToStart);
    }

    /** Returns the message's token id (its number among the messages sent). */
    public int sendReliableMessage(GoogleApiClient client, ReliableMessageSentCallback callback, byte[] messageData,
            String roomId, String recipientParticipantId) {
        int token;
        synchronized (this) {
            sentMessages.add(new SentMessage(roomId, recipientParticipantId, messageData));
            token = sentMessages.size();
        }
        // The callback always gets STATUS_OK at once, while the real service calls back later and
        // may fail. Tokens count up from 1, so the third message sent gets 3.
        if (callback != null)
            callback.onRealTimeMessageSent(GamesStatusCodes.STATUS_OK, token, recipientParticipantId);
        return token;
    }
}
