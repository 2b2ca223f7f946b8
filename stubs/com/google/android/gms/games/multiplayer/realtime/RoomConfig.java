// Stand-in for Google Play Games' RoomConfig: the builder keeps the listeners a room's events go to.
package com.google.android.gms.games.multiplayer.realtime;

public final class RoomConfig {

    public final RoomUpdateListener roomUpdateListener;
    public final RoomStatusUpdateListener roomStatusUpdateListener;
    public final RealTimeMessageReceivedListener messageReceivedListener;

    private RoomConfig(Builder b) {
        roomUpdateListener = b.roomUpdateListener;
        roomStatusUpdateListener = b.roomStatusUpdateListener;
        messageReceivedListener = b.messageReceivedListener;
    }

    public static Builder builder(RoomUpdateListener listener) {
        return new Builder(listener);
    }

    public static final class Builder {
        final RoomUpdateListener roomUpdateListener;
        RoomStatusUpdateListener roomStatusUpdateListener;
        RealTimeMessageReceivedListener messageReceivedListener;

        private Builder(RoomUpdateListener listener) {
            roomUpdateListener = listener;
        }

        public Builder setMessageReceivedListener(RealTimeMessageReceivedListener listener) {
            messageReceivedListener = listener;
            return this;
        }

        public Builder setRoomStatusUpdateListener(RoomStatusUpdateListener listener) {
            roomStatusUpdateListener = listener;
            return this;
        }

        /**
         * This builder keeps only the three listeners, whereas the library's builder also carries
         * invited players and auto-match criteria.
         */
        public RoomConfig build() {
            return new RoomConfig(this);
        }
    }
}
