/*
 * Plays the Jaldavan activity end to end under Robolectric. Each test launches it, orders the
 * stock with arrange so both hands are known, touches hand slots and table elements through
 * TableDriver, and uses settle to advance time until the game waits again. lastTrick and
 * loseToTheEndPanel cut a round short by editing the stock and hands directly, so round-end and
 * game-end checks need no full round. Every relaunch replaces the shared activity and game fields,
 * and the helpers read them through those fields.
 */
package net.drkappa.game.jaldavan;

import android.content.SharedPreferences;

import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Comparator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.ai.strategy.GreedyStrategy;
import app.engine.ui.ElementNode;
import app.jaldavan.game.Card;
import app.jaldavan.game.CardComparator;
import app.jaldavan.game.Game;
import app.jaldavan.game.Globals;
import app.jaldavan.game.ResultDialog;
import net.drkappa.tyche.network.TCNetworkSession;
import net.drkappa.tyche.ui.elements.TCUIBaseText;

import static app.jaldavan.game.TableDriver.*;
import static org.junit.Assert.*;

/**
 * Launch, deal, touch, reply, trick, round end, game end and the interstitial between games run from the
 * launcher activity, with the deck ordered so the deal is known.
 */
@RunWith(RobolectricTestRunner.class)
public class JaldavanActivityTest {

    Jaldavan activity;
    Game game;

    /**
     * Both fields change together, so a relaunch sends every later helper call to the new game.
     */
    void launch() {
        activity = launchActivity().get();
        game = activity.game;
    }

    /** Orders the stock so the deal gives these hands (codes suit+rank, 0 = ace), the starter first. */
    void arrange(int starter, String human, String opp) {
        // The deal flips lastStarter, so storing the other seat makes starter lead; dealGives...
        // checks that arrange(0, ...) ends with lastStarter 0.
        game.lastStarter = 1 - starter;
        String[] h = human.split(" "), o = opp.split(" ");
        ArrayList<Card> cards = game.deck.cards;
        // Deal card i goes to the starter when i is even: with starter 0, card 0 is h[0] and card
        // 1 is o[0]. Each chosen card is moved to the end of the list, so after the loop the end
        // holds deal card 0, with 1, 2 and onward below it.
        for (int i = 19; i >= 0; i--) {
            String code = (i % 2 == 0) == (starter == 0) ? h[i / 2] : o[i / 2];
            Card c = find(cards, code);
            cards.remove(c);
            cards.add(c);
        }
    }

    /** Empties the stock and leaves each seat one card (in hand or led): the next trick ends the round. */
    void lastTrick() {
        // With the stock empty and each seat down to one card, the trick now played is the last of
        // the round.
        game.deck.cards.clear();
        game.players.get(0).board.getCards().subList(1, 10).clear();
        ArrayList<Card> opp = game.players.get(1).board.getCards();
        // When the trick is empty, 1 - 0 keeps the other seat's first card. When it has already
        // led, 1 - 1 clears its whole hand, leaving only the led card.
        opp.subList(1 - game.trickCards.size(), opp.size()).clear();
    }

    /** Plays the human's only card as the last trick, with which the other seat reaches 21, and closes the round table. */
    void loseToTheEndPanel() {
        lastTrick();
        // 25 is already past 21, so the round end also ends the game with the other seat ahead,
        // whatever this trick scores.
        game.opponentScore = 25;
        play(game.players.get(0).board.get(0).getCode());
        settle(activity);
        // Entry 25 of roundTableTexts is the element these tests touch to close the round table.
        touch(activity, game.roundTableTexts.get(25));
        settle(activity);
    }

    void play(String code) {
        // The search goes slot by slot, because cardAt gives null for empty slots, and touching
        // the slot uses the same path as a player's tap.
        for (int s = 0; s < 10; s++) {
            Card c = game.players.get(0).board.cardAt(s);
            if (c != null && c.getCode().equals(code)) {
                touchSlot(activity, s);
                return;
            }
        }
        fail("no " + code + " in hand " + codes(game.players.get(0).board.getCards()));
    }

    @Test
    public void launchWritesDefaultsLoadsTheSceneAndRunsFrames() {
        launch();
        assertEquals(1000, activity.getSharedPreferences("game", 0).getInt("tressettever", 0));
        assertEquals(21, activity.settings.gamesToWin);
        assertTrue(activity.settings.autoMove);
        assertSame(game, activity.host.getScreenManager().getCurrentScreen());
        assertEquals(40, game.deckCards.size());
        // Only lower bounds are checked, so extra elements do not break the test.
        assertTrue(game.tableLabels.size() > 5 && game.turnButtons.size() > 1 && game.roundTableTexts.size() > 28
                && game.meldTexts.size() > 4 && game.buttons.size() > 7);
        assertTrue(activity.host.getSoundManager().sounds.keySet().containsAll(java.util.Arrays.asList("Card", "Clap", "Boo", "Applause")));
        frames(1000);
        assertTrue(activity.host.getSoundManager().played.contains("Card"));
        assertTrue(game.viewHeight >= 150 && game.viewHeight <= 160);
        // Each row is width, height and the expected viewHeight, and pointerY must be height over
        // viewHeight: 1920 / 160 gives 12, 1200 / 150 gives 8.
        int[][] sizes = {{720, 1200, 150}, {1080, 1920, 160}, {1080, 2340, 160}, {1000, 1000, 150}};
        for (int[] s : sizes) {
            activity.host.setSize(s[0], s[1]);
            assertEquals(s[2], game.viewHeight, 0);
            assertEquals(s[1] / (float) s[2], game.pointerY, 1e-4);
        }
        // a stored older version is replaced by the defaults; the current one is kept
        activity.getSharedPreferences("game", 0).edit().putInt("tressettever", 999).putInt("gamestowin", 7).commit();
        launch();
        assertEquals(21, activity.settings.gamesToWin);
        activity.getSharedPreferences("game", 0).edit().putInt("gamestowin", 7).commit();
        launch();
        assertEquals(7, activity.settings.gamesToWin);
    }

    @Test
    public void dealGivesTenEachLeavesTwentyAndSortsWithAutomove() {
        launch();
        String human = "p9 c0 f3 q2 c9 p0 q5 f8 c1 q7";
        arrange(0, human, "c2 c3 c4 c5 c6 q0 q1 q3 q4 q6");
        settle(activity);
        // arrange(0, ...) stored 1; reading 0 after the deal shows the human started.
        assertEquals(0, game.lastStarter);
        assertEquals(10, game.players.get(1).board.size());
        assertEquals(20, game.deck.getCards().size());
        // Table label 5 shows the stock: 40 cards minus the 20 dealt.
        assertEquals("20", text(game.tableLabels, 5));
        ArrayList<Card> sorted = new ArrayList<>(game.players.get(0).board.getCards());
        sorted.sort(new CardComparator());
        ArrayList<Card> bySlot = new ArrayList<>();
        for (int s = 0; s < 10; s++)
            bySlot.add(game.players.get(0).board.cardAt(s));
        // The slot order is checked both as a fixed string and against a fresh CardComparator
        // sort, so either one changing shows up.
        assertEquals("c1 c0 c9 q2 q7 q5 f8 f3 p0 p9", codes(bySlot));
        assertEquals(codes(sorted), codes(bySlot));
        // automove off: the hand keeps the order of the deal
        activity.getSharedPreferences("game", 0).edit().putBoolean("automove", false).commit();
        // autoMove is read at launch, so the new value needs a relaunch.
        launch();
        // With starter 1 the human still receives exactly the cards of human, and without sorting
        // they stay in deal order, which is the order of the string.
        arrange(1, human, "c2 c3 c4 c5 c6 q0 q1 q3 q4 q6");
        settle(activity);
        assertEquals(human, codes(game.players.get(0).board.getCards()));
    }

    @Test
    public void touchPlaysACardAndRefusesAnotherSuitWhileHoldingTheLead() {
        launch();
        // the other seat leads; the human holds every suit
        arrange(1, "c9 q9 f9 p9 q8 f8 p8 q7 f7 p7", "c0 c1 c2 c3 c4 q0 q1 f0 f1 p0");
        // The other seat leads one card, and the human holds every suit, so the hand has both a
        // card that may follow and one that may not.
        settle(activity);
        Card lead = game.trickCards.get(0);
        Card other = null, follow = null;
        for (Card c : game.players.get(0).board.getCards())
            if (c.getSuit() == lead.getSuit()) follow = c; else other = c;
        play(other.getCode());
        frames(500);
        // The refusal appears as a toast posted from the game's thread, hence awaitToast. The
        // trick, the turn and the hand all stay as they were.
        assertEquals(activity.getString(R.string.game_invalid_move), awaitToast());
        assertEquals(1, game.trickCards.size());
        assertEquals(0, game.currentPlayer);
        assertTrue(game.currentAction instanceof Game.HumanTurnTask);
        assertEquals(10, game.players.get(0).board.size());
        // The toast is reset so the null check below sees only what the second play raised.
        ShadowToast.reset();
        play(follow.getCode());
        frames(100);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(follow, game.trickCards.get(1));
        assertFalse(game.players.get(0).board.getCards().contains(follow));
    }

    @Test
    public void otherSeatWaitsThenFollowsSuitThroughItsStrategy() {
        launch();
        arrange(0, "c9 q9 f9 p9 q8 f8 p8 q7 f7 p7", "c5 q0 q1 q2 q3 q4 q5 q6 f0 f1");
        settle(activity);
        assertTrue(game.aiStrategy instanceof GreedyStrategy); // difficulty 1 by default
        play("c9");
        // 300 ms is shorter than the other seat's wait, so the trick still holds only the led
        // card.
        frames(300);
        assertEquals(1, game.trickCards.size()); // still waiting
        settle(activity);
        // The other seat follows with c5, its only card of that suit, and the human takes both
        // cards.
        assertEquals("c9 c5", codes(game.players.get(0).capturedCards));
        assertEquals(-1, codes(game.players.get(1).board.getCards()).indexOf("c5"));
    }

    @Test
    public void trickGoesToTheHigherCardWhoScoresLeadsAndDrawsFirst() {
        launch();
        arrange(0, "c2 q9 f9 p9 q8 f8 p8 q7 f7 p7", "c0 q0 q1 q2 q3 q4 q5 q6 f0 f1");
        // the stock's p cards go to the bottom, so the other seat draws none of them before the p trick
        game.deck.cards.subList(0, 20).sort(Comparator.comparing((Card c) -> c.getSuit() != 3));
        String first = game.deck.cards.get(19).getCode(), second = game.deck.cards.get(18).getCode();
        settle(activity);
        play("c2");
        settle(activity);
        assertEquals("c2 c0", codes(game.players.get(0).capturedCards));
        // Points and thirds are counted separately; label 3 joins them as "1 1/3", while the other
        // seat's label 1 stays "0".
        assertEquals(1, game.players.get(0).points);
        assertEquals(1, game.players.get(0).thirds);
        assertEquals("1 1/3", text(game.tableLabels, 3));
        assertEquals("0", text(game.tableLabels, 1));
        assertEquals(0, game.currentPlayer);
        assertEquals(0, game.trickCards.size());
        // The trick winner draws the top card first, and the other seat draws the next one.
        assertTrue(game.players.get(0).board.getCards().contains(find(game.deckCards, first)));
        assertTrue(game.players.get(1).board.getCards().contains(find(game.deckCards, second)));
        assertEquals("18", text(game.tableLabels, 5));
        // two cards of no p left: both draw them, then the stock is gone and nobody draws
        game.deck.cards.removeIf(c -> c.getSuit() == 3);
        // Only the two top cards remain, and they are not p, so the next trick empties the stock.
        game.deck.cards.subList(0, game.deck.cards.size() - 2).clear();
        play("p9"); // the other seat holds no p: the human wins and draws first
        settle(activity);
        assertEquals(0, game.deck.cards.size());
        assertEquals(10, game.players.get(0).board.size());
        assertEquals(10, game.players.get(1).board.size());
        // Once the stock is empty, label 5's first node is hidden.
        assertFalse(((ElementNode) ((TCUIBaseText) game.tableLabels.get(5)).getNodes().get(0)).getItem().isVisible());
        play("p8");
        settle(activity);
        // With no stock left, nobody draws, so each hand drops from 10 to 9.
        assertEquals(9, game.players.get(0).board.size());
        assertEquals(9, game.players.get(1).board.size());
    }

    @Test
    public void roundEndShowsTheTableAndOkStartsTheNextRoundWithTheOtherPlayer() {
        launch();
        arrange(0, "c2 q9 f9 p9 q8 f8 p8 q7 f7 p7", "c0 q0 q1 q2 q3 q4 q5 q6 f0 f1");
        settle(activity);
        lastTrick();
        play("c2");
        settle(activity);
        assertTrue(game.roundTableGroup.isVisible());
        String yes = activity.getString(R.string.game_result_yes), no = activity.getString(R.string.game_result_no);
        // Entry 9 + i of roundTableTexts must read table[i], up to the OK at entry 26. Entry 25
        // (table index 16) is skipped, since it holds the element touched to close the table.
        String[] table = {"0", "0", "X", "X", "X", "X", "X", "X", "X", "X", "2", "0", yes, no, "2", "0", "", "OK"};
        for (int i = 0; i < table.length; i++)
            if (i != 16)
                assertEquals("entry " + (9 + i), table[i], text(game.roundTableTexts, 9 + i));
        // The point 45, 80 in table units misses the closing element, so the table stays up even
        // after a second of frames.
        touch(activity, 45, 80); // beside OK: the table stays
        frames(1000);
        assertTrue(game.roundTableGroup.isVisible());
        touch(activity, game.roundTableTexts.get(25));
        settle(activity);
        assertFalse(game.roundTableGroup.isVisible());
        // The next round starts with the other seat, so lastStarter flips from 0 to 1, and that
        // seat has already led.
        assertEquals(1, game.lastStarter);
        assertEquals(1, game.trickCards.size()); // the other seat led the new round
        assertEquals(10, game.players.get(0).board.size());
        // The human's 2 from the last round carries over into label 3.
        assertEquals("2", text(game.tableLabels, 3));
    }

    @Test
    public void gameEndShowsResultSavesStatsAndAchievementsThenNewGameOrExit() {
        // The "games_1008" counter is seeded at 9, so this game takes it to 10; the asserts below
        // show that completes it and raises the dialog.
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("achi", 0).edit().putInt("games_1008", 9).commit();
        launch();
        arrange(0, "c2 q9 f9 p9 q8 f8 p8 q7 f7 p7", "c0 q0 q1 q2 q3 q4 q5 q6 f0 f1");
        settle(activity);
        lastTrick();
        // 20 plus the 2 won in this round gives the 22 shown as "22-0".
        game.playerScore = 20; // one short of 21
        play("c2");
        settle(activity);
        touch(activity, game.roundTableTexts.get(25));
        settle(activity);
        frames(100);
        assertTrue(game.endOfGameMode && game.gameEndGroup.isVisible());
        assertEquals(activity.getString(R.string.menu_eg_won), text(game.buttons, 1));
        assertEquals("22-0", text(game.buttons, 2));
        assertEquals(activity.getString(R.string.menu_eg_pts) + " 32", text(game.buttons, 7)); // 2 + 30 for the achievement
        ResultDialog earned = (ResultDialog) ShadowDialog.getLatestDialog();
        assertTrue(earned.isShowing());
        assertEquals("Casual gamer", earned.titleView.getText().toString());
        earned.dismiss();
        frames(100);
        SharedPreferences achi = activity.getSharedPreferences("achi", 0);
        assertTrue(achi.getBoolean("acdone_1008", false));
        assertEquals(10, achi.getInt("games_1008", 0));
        // This touch misses every button, so the game stays in its end state.
        touch(activity, 45, 80); // not a button: the panel stays
        assertTrue(game.endOfGameMode);
        touch(activity, game.buttons.get(3)); // new game
        settle(activity);
        SharedPreferences stats = activity.getSharedPreferences("stats", 0);
        assertEquals(1, stats.getInt("single_won_1", 0));
        assertEquals(30, stats.getInt("bonus_points", 0));
        assertFalse(game.endOfGameMode);
        assertEquals(0, game.playerScore);
        assertEquals(1, game.trickCards.size()); // the other seat starts the new game
        // lose this one, then leave through the exit button
        loseToTheEndPanel();
        frames(100);
        assertEquals(activity.getString(R.string.menu_eg_lost), text(game.buttons, 1));
        // The latest dialog is still the dismissed one, so losing created no new dialog.
        assertSame(earned, ShadowDialog.getLatestDialog()); // nothing new earned
        touch(activity, game.buttons.get(5));
        assertTrue(activity.isFinishing());
        // Both games count as played: the one won above and the one just lost.
        assertEquals(2, stats.getInt("single_played_1", 0));
        assertEquals(1, stats.getInt("single_lost_1", 0));
    }

    @Test
    public void interstitialShowsOnceInEveryThreeSinglePlayerGamesNotInMultiplayer() {
        // With "accusa" off, no meld dialog interrupts the repeated rounds.
        activity = launchActivityWith("accusa", false).get(); // the launch counts the first game
        game = activity.game;
        InterstitialAd interstitial = Globals.get().interstitial;
        // counted[g] is the stored "tressetteads" after game g + 2, and shown[g] is the ad count
        // by then. The launch set the counter to 1, game 2 makes it 2, and game 3 wraps it to 0
        // and shows the first ad. The counter cycles 0, 1, 2, so the ad shows once every three
        // games.
        int[] counted = {2, 0, 1, 2, 0}, shown = {0, 1, 1, 1, 2};
        for (int g = 0; g < counted.length; g++) {
            settle(activity);
            loseToTheEndPanel();
            assertTrue(game.endOfGameMode);
            touch(activity, game.buttons.get(3)); // new game
            settle(activity);
            assertEquals("game " + (g + 2), shown[g], interstitial.shown);
            assertEquals(counted[g], activity.getSharedPreferences("game", 0).getInt("tressetteads", -1));
        }
        // a multiplayer game (the peer's moves over the remote session) ends and restarts without being counted
        activity = launchActivityWith("loc_multi", 1, "server_multi", 1, "accusa", false).get();
        game = activity.game;
        TCNetworkSession remote = activity.host.getMultiplayer().getRemoteSession();
        // The deal is finished once the human may play with a full hand of 10.
        runUntil(() -> humanMayPlay(game) && game.players.get(0).board.size() == 10);
        lastTrick();
        game.opponentScore = 25;
        // The other seat's card is read before the human plays. It is then fed in as the peer's
        // reply over the remote session, so the last trick completes.
        String peerCard = game.players.get(1).board.get(0).getCode();
        play(game.players.get(0).board.get(0).getCode());
        remote.receive("CARD^" + peerCard);
        settle(activity);
        touch(activity, game.roundTableTexts.get(25));
        settle(activity);
        assertTrue(game.endOfGameMode);
        touch(activity, game.buttons.get(3));
        // The peer's agreement to a rematch is delivered the same way, and only then does the end
        // state clear.
        remote.receive("REMATCH^");
        runUntil(() -> !game.endOfGameMode);
        // launchActivityWith's clear() dropped the counter, and neither the multiplayer launch nor
        // the rematch raised it again.
        assertEquals(0, activity.getSharedPreferences("game", 0).getInt("tressetteads", 0));
        assertEquals(0, Globals.get().interstitial.shown);
    }
}
