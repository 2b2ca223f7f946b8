/*
 * Tests the network paths through the Jaldavan activity: local-session games where the peer's
 * DECK^ text fixes the deal, the REMATCH^, LEAVE^ and EXIT^ commands, Play Games room callbacks
 * carrying moves over RealTimeMultiplayer, and analytics hits. Incoming messages are injected with
 * a session's receive or with the room listener. Outgoing ones are read back from the local and
 * remote session sent lists or from rtm.sentMessages. Static state on BaseScreen, GameConfig, the
 * shared RealTimeMultiplayer object and the toast shadow outlives a single test, so clearStatics
 * resets it on both sides of each one.
 */
package app.jaldavan.game;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.util.*;

import net.drkappa.game.jaldavan.*;
import net.drkappa.tyche.network.TCNetworkSession;

import static app.jaldavan.game.TableDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Multiplayer messages, room callbacks and analytics, from the Jaldavan activity. */
@RunWith(RobolectricTestRunner.class)
public class MultiplayerTest {

    Jaldavan activity;
    Game game;
    /**
     * rtm is the static Games.RealTimeMultiplayer shared by every test, so its recorded messages
     * and left rooms must be cleared between tests.
     */
    final RealTimeMultiplayer rtm = Games.RealTimeMultiplayer;

    /**
     * Running both before and after keeps a test from inheriting or leaking a room, the
     * multiplayer flag, a user id, recorded messages or toasts.
     */
    @Before
    @After
    public void clearStatics() {
        BaseScreen.currentRoom = null;
        BaseScreen.multiplayerActive = false;
        GameConfig.userId = "";
        rtm.sentMessages.clear();
        rtm.leftRooms.clear();
        ShadowToast.reset();
    }

    /** Starts the activity with these stored settings (saved as by an earlier launch). */
    void launch(Object... keyValues) {
        activity = launchActivityWith(keyValues).get();
        game = activity.game;
    }

    /** The human's turn, with the hand of 10 at rest in its slots. */
    boolean humanTurn() {
        // The size check waits out the deal, so touchSlot aims at a slot that holds a dealt card.
        return humanMayPlay(game) && game.players.get(0).board.size() == 10;
    }

    /** Touches a card of the human hand that follows the lead suit (or any card when none leads); returns its code. */
    String playLegalCard() {
        List<Card> hand = game.players.get(0).board.getCards();
        // The first card is the default, and the loop keeps the last card of the lead suit. With
        // no lead, or with no card of the lead suit, the first card of the hand is played.
        Card pick = hand.get(0);
        for (Card c : hand)
            if (!game.trickCards.isEmpty() && c.getSuit() == game.trickCards.get(0).getSuit())
                pick = c;
        touchSlot(activity, pick.findSlotIndex());
        return pick.getCode();
    }

    /** The codes of the cards, as a set. */
    static Set<String> codeSet(List<Card> cards) {
        // codes returns the codes separated by spaces, as the split shows; comparing sets ignores
        // order.
        return new HashSet<>(Arrays.asList(codes(cards).split(" ")));
    }

    @Test
    public void localNetworkGameLoadsPeerDeckAndExchangesMoves() throws Exception {
        // Local network game (loc_multi 0) on the side that waits for the peer's deck (server_multi 0).
        launch("loc_multi", 0, "server_multi", 0, "accusa", false, "automove", false);
        TCNetworkSession local = activity.host.getMultiplayer().getLocalSession();
        frames(2000);
        // On the side that waits for the deck (server_multi 0) there are no players yet, so the
        // deal can only come from the peer's DECK^.
        assertEquals(0, game.gameMode);
        // A message that is no command (a harmless mistake) changes nothing: still waiting for the deck
        local.receive("HELLO");
        frames(1000);
        assertFalse(game.deckReceived);
        assertEquals(0, game.players.size());

        // The peer's deck, in an order of its own (codes sorted), bottom to top
        List<String> order = new ArrayList<>(codeSet(game.deck.getCards()));
        Collections.sort(order);
        local.receive("DECK^" + String.join(",", order));
        // runUntil waits on state rather than a fixed frame count, so the check does not depend on
        // how long the deal takes.
        runUntil(() -> game.currentAction instanceof Game.HumanTurnTask && game.players.size() == 2
                && game.players.get(0).board.size() == 10 && game.players.get(1).board.size() == 10);
        // The peer leads the first round; cards 39..20 are dealt alternately, the peer's first
        Set<String> peer = new HashSet<>(), mine = new HashSet<>();
        // Dealing walks down from index 39 to 20 alternately: odd indices go to the peer and even
        // ones to the human, so 39 is the peer's, 38 is the human's, and so on down to 21 for the
        // peer and 20 for the human, ten cards each.
        for (int i = 39; i >= 20; i--)
            (i % 2 == 1 ? peer : mine).add(order.get(i));
        assertEquals(1, game.currentPlayer);
        assertEquals(mine, codeSet(game.players.get(0).board.getCards()));
        assertEquals(peer, codeSet(game.players.get(1).board.getCards()));

        // The peer's move comes in as CARD^code and is played through the queue strategy
        local.receive("CARD^" + order.get(39));
        runUntil(this::humanTurn);
        assertEquals(order.get(39), game.trickCards.get(0).getCode());
        assertFalse(codeSet(game.players.get(1).board.getCards()).contains(order.get(39)));

        // The own move goes out as CARD^code through the local session only
        String played = playLegalCard();
        // The local session holds only this move, since the waiting side sends no DECK^ of its
        // own.
        assertEquals(Arrays.asList("CARD^" + played), local.sent);
        assertTrue(activity.host.getMultiplayer().getRemoteSession().sent.isEmpty());
        assertTrue(rtm.sentMessages.isEmpty());
    }

    @Test
    public void peerCommandsRematchDisconnectAndLeave() throws Exception {
        launch("loc_multi", 1, "server_multi", 1, "accusa", false);
        TCNetworkSession remote = activity.host.getMultiplayer().getRemoteSession();
        runUntil(this::humanTurn);
        // gameMode 1 sends through the remote session: the own deck went out as DECK^
        assertEquals(1, game.gameMode);
        // With server_multi 1 this side deals, so its first remote message is its own deck as 40
        // comma-separated codes.
        assertTrue(remote.sent.get(0).startsWith("DECK^"));
        assertEquals(40, remote.sent.get(0).split(",").length);
        assertTrue(activity.host.getMultiplayer().getLocalSession().sent.isEmpty());

        // At the game end the new-game button asks for a rematch and shows the wait
        game.endOfGameMode = true;
        touch(activity, game.buttons.get(3));
        assertEquals("REMATCH^", remote.sent.get(remote.sent.size() - 1));
        assertEquals(activity.getString(R.string.pregame_wait), text(game.buttons, 1));
        assertTrue(game.rematchPending);
        // The peer's REMATCH^ ends the wait
        remote.receive("REMATCH^");
        frames(100);
        assertFalse(game.rematchPending);
        assertTrue(game.newGameReady);

        // LEAVE^: the peer gave up, shown and counted as a win of a local multiplayer game
        remote.receive("LEAVE^");
        frames(100);
        assertEquals(activity.getString(R.string.menu_eg_won), text(game.buttons, 1));
        // LEAVE^ is counted as a local multiplayer win, both in the statistics object and in the
        // "stats" preferences.
        assertEquals(1, game.statistics.localWon);
        assertEquals(1, game.statistics.localPlayed);
        assertEquals(1, activity.getSharedPreferences("stats", Context.MODE_PRIVATE).getInt("local_won", 0));
        // EXIT^: the disconnect text, no win counted
        remote.receive("EXIT^");
        frames(100);
        assertEquals(activity.getString(R.string.menu_eg_disc), text(game.buttons, 1));
        // EXIT^ after the counted LEAVE^ changes the text but leaves localWon at 1.
        assertEquals(1, game.statistics.localWon);
    }

    @Test
    public void roomCallbacksOpenWaitingRoomCarryMessagesAndLeave() throws Exception {
        // Online game through a Play Games room, on the side that deals (server_multi 1)
        launch("kolygame", true, "server_multi", 1, "accusa", false);
        // The user id matches the value given to participant p1, and the messages below are
        // expected to go to p2, the other participant.
        GameConfig.userId = "me";
        Room room = new Room("room1", Arrays.asList(new Participant("p1", "me", true), new Participant("p2", "peer", true)));
        RoomListener listener = activity.roomListener;
        ShadowActivity shadow = shadowOf(activity);

        // A failed room: gpg_error, the session is no longer multiplayer, no waiting room
        BaseScreen.multiplayerActive = true;
        listener.onRoomCreated(6, room);
        assertEquals(activity.getString(R.string.gpg_error), awaitToast()); // no frames run: the room is joined before the deal
        assertFalse(BaseScreen.multiplayerActive);
        assertNull(BaseScreen.currentRoom);
        assertNull(shadow.getNextStartedActivityForResult());

        // A joined room opens the waiting room (request 16008) for it
        BaseScreen.multiplayerActive = true;
        // A zero status joins the room, opening the waiting room intent and storing the room as
        // currentRoom.
        listener.onJoinedRoom(0, room);
        ShadowActivity.IntentForResult waiting = shadow.getNextStartedActivityForResult();
        assertEquals(16008, waiting.requestCode);
        assertEquals("room1", waiting.intent.getStringExtra(RealTimeMultiplayer.EXTRA_ROOM));
        assertSame(room, BaseScreen.currentRoom);

        // The own deck and move go to the other participant of the room
        runUntil(this::humanTurn);
        assertTrue(game.isOnlineGame);
        String played = playLegalCard();
        // Exactly two messages went out, the deck and the move, and none went through the remote
        // session.
        assertEquals(2, rtm.sentMessages.size());
        assertTrue(new String(rtm.sentMessages.get(0).data).startsWith("DECK^"));
        assertEquals("CARD^" + played, new String(rtm.sentMessages.get(1).data));
        assertEquals("p2", rtm.sentMessages.get(1).recipientParticipantId);
        assertEquals("room1", rtm.sentMessages.get(1).roomId);
        assertTrue(activity.host.getMultiplayer().getRemoteSession().sent.isEmpty());

        // A real-time message reaches the screen: the peer's reply is played
        runUntil(() -> game.currentPlayer == 1 && game.trickCards.size() == 1);
        // The reply is picked like playLegalCard's: the first card, replaced by any card of the
        // lead suit, so the peer's move is legal.
        Card reply = game.players.get(1).board.get(0);
        for (Card c : game.players.get(1).board.getCards())
            if (c.getSuit() == game.trickCards.get(0).getSuit())
                reply = c;
        listener.onRealTimeMessageReceived(new RealTimeMessage("p2", ("CARD^" + reply.getCode()).getBytes()));
        String replied = reply.getCode();
        // Waiting until the card leaves the peer's hand shows the message was parsed and the card
        // played.
        runUntil(() -> !codeSet(game.players.get(1).board.getCards()).contains(replied));

        // The peer disconnects: the room is left, and the screen shows the disconnect
        listener.onPeersDisconnected(room, Arrays.asList("p2"));
        frames(100);
        // The disconnect leaves room1 once, clears the static room and the multiplayer flag, and
        // shows the disconnect text.
        assertEquals(Arrays.asList("room1"), rtm.leftRooms);
        assertNull(BaseScreen.currentRoom);
        assertFalse(BaseScreen.multiplayerActive);
        assertEquals(activity.getString(R.string.menu_eg_disc), text(game.buttons, 1));
        // A peer leaving without a room: nothing to leave, the screen is still told
        BaseScreen.multiplayerActive = true;
        listener.onPeerLeft(null, Arrays.asList("p2"));
        // With a null room nothing more is left, so leftRooms keeps its single entry, yet the
        // multiplayer flag is still cleared.
        assertEquals(1, rtm.leftRooms.size());
        assertFalse(BaseScreen.multiplayerActive);
    }

    @Test
    public void analyticsScreenViewAndMatchEvents() throws Exception {
        launch();
        // The app's APP_TRACKER records each hit as a map of parameter keys, which the asserts
        // below read.
        Tracker tracker = ((JaldavanApp) activity.getApplication()).getTracker(JaldavanApp.TrackerName.APP_TRACKER);
        runUntil(this::humanTurn);
        // The first hit is a screen view of "game" that starts the session, and by the human's
        // first turn the latest event label is begin.
        Map<String, String> view = tracker.hits.get(0);
        assertEquals("screenview", view.get("&t"));
        assertEquals("game", view.get("&cd"));
        assertEquals("start", view.get("&sc"));
        assertEquals("begin", tracker.hits.get(tracker.hits.size() - 1).get("&el"));
        // Leaving the game (back, then OK) stops the match
        activity.onBackPressed();
        frames(100);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        frames(100);
        assertTrue(tracker.hits.stream().anyMatch(h -> "stop".equals(h.get("&el"))));
        // Every recorded hit has been dispatched.
        assertEquals(tracker.hits.size(), tracker.dispatched);
    }
}
