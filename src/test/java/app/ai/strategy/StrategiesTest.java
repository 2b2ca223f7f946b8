/*
 * Checks that the second seat's reply comes from the strategy the game picks and is a legal card
 * from the hand it was dealt. This holds for each difficulty value, with no settings at all, and
 * in a network mode that replays queued peer moves. The reply helper resets the table, stacks the
 * same two hands, runs one HumanTurnTask update and returns the card added to the trick, so every
 * case starts from the same deal. The single test changes the shared game and its settings in
 * sequence: difficulty, then a null gameData, then gameMode 0 with CARD^ messages.
 */
package app.ai.strategy;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.jaldavan.game.Card;
import app.jaldavan.game.Game;
import app.jaldavan.game.Settings;

import static app.jaldavan.game.TableDriver.*;
import static org.junit.Assert.*;

/** The other seat replies through the strategy the game selects, from the hand the game dealt it. */
@RunWith(RobolectricTestRunner.class)
public class StrategiesTest {

    /**
     * These are passed to stackDeck with the AI first, and every expected code below follows from
     * these ten cards.
     */
    static final List<String> AI = Arrays.asList("c3", "c5", "c9", "q2", "q5", "q7", "f0", "f6", "f8", "f1");
    static final List<String> HUMAN = Arrays.asList("q0", "q1", "c0", "c1", "c2", "f2", "p0", "p1", "p2", "q9");

    Game game;
    Settings seat;

    /** Deals AI and HUMAN through the game's deck and turn step, the AI to reply to `lead` (null: it leads). */
    Card reply(Class<?> expected, String lead) {
        // Clearing players and trick and restoring the deck cards lets reply run many times on one
        // game; otherwise an earlier play would leave a nine-card hand and a stale trick.
        game.players.clear();
        game.trickCards.clear();
        game.deck.setCards(game.deckCards);
        stackDeck(game, AI, HUMAN);
        // Seat 1 is made the seat to move, so the turn step plays for the AI.
        game.currentPlayer = 1;
        if (lead != null)
            game.trickCards.add(find(game.deckCards, lead));
        Game.HumanTurnTask turn = game.new HumanTurnTask();
        turn.reset();
        // One update of 0.6f must be enough for the strategy to choose, since the asserts below
        // require the turn to be finished.
        turn.update(0.6f);
        assertSame(expected, game.aiStrategy.getClass());
        assertTrue(turn.isFinished());
        // With a lead already in the trick the reply is the second card; with no lead the AI's
        // card is the first.
        assertEquals(lead == null ? 1 : 2, game.trickCards.size());
        Card played = game.trickCards.get(game.trickCards.size() - 1);
        assertTrue(AI.contains(played.getCode()));
        // Ten dealt less the one played leaves nine, and the played card must be gone from the
        // board.
        assertEquals(9, game.players.get(1).board.size());
        assertFalse(game.players.get(1).board.getCards().contains(played));
        return played;
    }

    @Test
    public void eachStrategyPlaysALegalCardFromItsHand() {
        game = launchActivity().get().game;
        seat = game.getSettings();
        Class<?>[] byDifficulty = {SimpleStrategy.class, GreedyStrategy.class, EvenStrategy.class,
                BalancedStrategy.class, BonusStrategy.class};
        // follow the 5 of c: Simple beats it with its highest, the others with the lowest that wins
        String[] follow = {"c9", "c5", "c5", "c5", "c5"};
        // d serves both as the index into byDifficulty and follow and as the difficulty value, so
        // the array order must match the order in which the game maps difficulties to strategies.
        for (int d = 0; d < 5; d++) {
            seat.difficulty = d;
            assertEquals(byDifficulty[d].getSimpleName(), follow[d], reply(byDifficulty[d], "c4").getCode());
            // leading: the lowest card of the suit it holds most of
            assertEquals(byDifficulty[d].getSimpleName(), "f6", reply(byDifficulty[d], null).getCode());
            // void in the lead suit: the lowest card that is not an ace
            assertEquals(byDifficulty[d].getSimpleName(), "c3", reply(byDifficulty[d], "p4").getCode());
        }

        // no settings: the random strategy follows suit with its lowest card, else any card of its hand
        game.gameData = null;
        assertEquals("c3", reply(RandomStrategy.class, "c4").getCode());
        reply(RandomStrategy.class, null);
        reply(RandomStrategy.class, "p4");
        game.gameData = seat;

        // a multiplayer game: the queue plays the peer's CARD^ moves, and waits when none came
        game.gameMode = 0;
        game.players.clear();   // a move that comes before the deal waits for it
        game.onMessageReceived("CARD^c9");
        // The queued move is played as sent, c9 here, rather than whatever card a strategy would
        // choose.
        assertEquals("c9", reply(QueueStrategy.class, "c4").getCode());
        game.players.clear();
        game.onMessageReceived("CARD^q7");
        assertEquals("q7", reply(QueueStrategy.class, null).getCode());
        // A fresh turn with an empty queue stays unfinished after 0.6f with nothing played; once
        // f0 arrives, a 0.1f update finishes it, so the queue step ends as soon as a move is
        // present.
        Game.HumanTurnTask turn = game.new HumanTurnTask();
        turn.reset();
        game.trickCards.clear();
        turn.update(0.6f);
        assertFalse("no move yet", turn.isFinished());
        assertTrue(game.trickCards.isEmpty());
        game.onMessageReceived("CARD^f0");
        turn.update(0.1f);
        assertTrue(turn.isFinished());
        assertEquals("f0", game.trickCards.get(0).getCode());
    }
}
