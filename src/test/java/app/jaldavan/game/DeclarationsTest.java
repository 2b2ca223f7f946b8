/*
 * Drives the meld dialog shown when accusa is on, from a stacked deal in which the human moves
 * first. Dialogs come one at a time: the human's two melds, then the opponent's, and each touch on
 * OK advances to the next. After the last dialog the test checks the scores and which human cards
 * the AI strategy now knows. A second start with multiplayer settings shows the OK label counting
 * down and the dialog advancing with no touch.
 */
package app.jaldavan.game;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.ai.strategy.CardStrategy;
import net.drkappa.game.jaldavan.Jaldavan;
import net.drkappa.game.jaldavan.R;

import static app.jaldavan.game.TableDriver.*;
import static org.junit.Assert.*;

/** With accusa on, the melds of both hands are shown one dialog at a time. */
@RunWith(RobolectricTestRunner.class)
public class DeclarationsTest {

    // Ace-2-3 of c and three 3s without p; three aces without c
    static final List<String> HUMAN = Arrays.asList("c0", "c1", "c2", "q2", "f2", "c5", "q5", "f5", "p5", "q6");
    static final List<String> AI = Arrays.asList("q0", "f0", "p0", "q3", "q4", "f3", "f4", "p3", "p4", "c3");

    Jaldavan activity;
    Game game;

    /** Starts the activity with the given "game" settings and the hands above, the human first. */
    void start(Object... settings) {
        activity = launchActivityWith(settings).get();
        game = activity.game;
        stackDeck(game, HUMAN, AI);
        // Card positions are reset after stacking so the laid-out hands match the new cards before
        // any touch lands on them.
        game.resetCardPositions();
        game.lastStarter = 1;
    }

    void touchOk() {
        // Index 3 of meldTexts is the OK target that advances the dialogs, while index 4 holds its
        // label.
        touch(activity, game.meldTexts.get(3));
    }

    /** The dialog shows whose meld, which, its points, and its cards (the missing suit marked). */
    void dialog(int who, int what, int cards, int missing) {
        assertTrue(game.meldDialogGroup.isVisible());
        assertEquals(activity.getString(who), text(game.meldTexts, 0));
        assertEquals(activity.getString(what), text(game.meldTexts, 1));
        assertEquals(activity.getString(R.string.game_result_points) + ": 3", text(game.meldTexts, 2));
        assertEquals(cards, game.meldCards.items.size());
        assertEquals(missing, game.meldCards.highlighted);
    }

    @Test
    public void meldsOfBothHandsOneDialogAtATime() {
        start("accusa", true);
        settle(activity);
        // The first dialog is the ace-2-3 of c: three cards, none highlighted.
        dialog(R.string.game_result_me, R.string.game_result_neapolitan, 3, -1);
        assertEquals("OK", text(game.meldTexts, 4));
        // a touch on the hand instead of OK: the dialog stays and no card is played
        touchSlot(activity, 0);
        settle(activity);
        dialog(R.string.game_result_me, R.string.game_result_neapolitan, 3, -1);
        assertTrue(game.trickCards.isEmpty());
        assertEquals(10, game.players.get(0).board.size());

        touchOk();
        settle(activity);
        // The three 3s are shown as four cards, with the absent 3 of p highlighted at index 3.
        dialog(R.string.game_result_me, R.string.game_result_bgthree, 4, 3);
        touchOk();
        settle(activity);
        // The opponent's three aces are shown with the absent ace of c highlighted at index 0.
        dialog(R.string.game_result_opponent_full, R.string.game_result_bgace, 4, 0);
        touchOk();
        settle(activity);
        assertFalse(game.meldDialogGroup.isVisible());
        // the points of the melds: 3 + 3 for the human, 3 for the other seat
        assertEquals("6", text(game.tableLabels, 3));
        assertEquals("3", text(game.tableLabels, 1));
        // the other seat knows the five cards the human declared, no more (not the missing 3 of p)
        CardStrategy ai = game.players.get(1).getStrategy();
        for (Card known : game.players.get(0).board.getCards())
            assertEquals(known.getCode(), HUMAN.indexOf(known.getCode()) < 5, ai.containsCard(new app.jaldavan.game.board.Card(known)));
        // The declared cards are recorded as played cards, exactly five of them.
        assertEquals(5, ai.playedCards.size());

        // a multiplayer game: the dialog counts down three seconds and closes by itself
        start("accusa", true, "loc_multi", 0, "server_multi", 1, "mul_rules", 1);
        settle(activity);
        dialog(R.string.game_result_me, R.string.game_result_neapolitan, 3, -1);
        assertEquals("OK (3)", text(game.meldTexts, 4));
        // 1200 frames of time take the label from 3 to 2, and a further 2500 run past the
        // remaining time, so the next dialog opens without a touch.
        frames(1200);
        assertEquals("OK (2)", text(game.meldTexts, 4));
        frames(2500);
        dialog(R.string.game_result_me, R.string.game_result_bgthree, 4, 3);
    }
}
