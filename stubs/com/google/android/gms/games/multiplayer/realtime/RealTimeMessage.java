// Stand-in for Google Play Games' RealTimeMessage: the bytes a peer sent, with the sender's participant id.
package com.google.android.gms.games.multiplayer.realtime;

public class RealTimeMessage {

    private final String senderParticipantId;
    private final byte[] messageData;

    public RealTimeMessage(String senderParticipantId, byte[] messageData) {
        this.senderParticipantId = senderParticipantId;
        this.messageData = messageData.clone();
    }

    public byte[] getMessageData() {
        return messageData;
    }
}
