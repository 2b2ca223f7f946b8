/*
 * Checks the card rules on a live Game without a deal: trick resolution in PairComparisonStep,
 * points counted in thirds with the last-trick bonus in RoundScoringAction, meld detection in
 * Round.findMelds, and the DECK^ text DeckView writes and loads. The before method replaces the
 * players with an empty human Round and a Droid Round holding a SimpleStrategy reset for this
 * game, so single steps can be driven one at a time. Cards are always looked up by code in
 * game.deckCards, so the same Card objects appear in tricks, captures and hands.
 */
package app.jaldavan.game;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.ai.strategy.SimpleStrategy;
import app.jaldavan.game.deck.DeckView;
import net.drkappa.game.jaldavan.R;

import static app.jaldavan.game.TableDriver.*;
import static org.junit.Assert.*;

/** The rules the play rests on: the trick winner, points in thirds and the last trick, melds, the DECK^ deck. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    Game game;

    @Before
    public void start() {
        game = launchActivity().get().game;
        game.players.clear();
        game.players.add(new Round("Human"));
        game.players.add(new Round("Droid"));
        SimpleStrategy ai = new SimpleStrategy();
        // The strategy is reset against this game before it is attached to seat 1.
        ai.resetRound(game);
        game.players.get(1).setStrategy(ai);
    }

    Card card(String code) {
        return find(game.deckCards, code);
    }

    /** Plays one trick through PairComparisonStep, leader first; returns the winner. */
    int trick(int leader, String lead, String reply) {
        game.currentPlayer = leader;
        game.trickCards.clear();
        game.trickCards.add(card(lead));
        game.trickCards.add(card(reply));
        Game.PairComparisonStep step = game.new PairComparisonStep();
        step.reset();
        // One 0.6f update must settle the trick: it has to finish and empty trickCards.
        step.update(0.6f);
        assertTrue(step.isFinished());
        assertTrue(game.trickCards.isEmpty());
        return game.currentPlayer;
    }

    @Test
    public void trickWinnerIsTheHigherCardOfTheLeadSuit() {
        assertEquals(1, trick(0, "c3", "c2"));   // 4 of coins led, 3 of coins beats it
        assertEquals(1, trick(1, "c0", "c9"));   // ace beats king, the leader (1) keeps it
        assertEquals(1, trick(1, "q1", "q0"));   // 2 beats ace
        assertEquals(0, trick(1, "f6", "f7"));   // jack beats 7: the follower (0) takes it
        assertEquals(0, trick(0, "p4", "q2"));   // another suit loses, even the 3
        // Captured cards go to the trick winner, whoever led.
        assertTrue(game.players.get(1).capturedCards.containsAll(Arrays.asList(card("c3"), card("c2"), card("q1"), card("q0"))));
        assertTrue(game.players.get(0).capturedCards.containsAll(Arrays.asList(card("f6"), card("f7"), card("p4"))));
    }

    @Test
    public void pointsInThirdsAndTheLastTrick() {
        // 3 + king: two thirds, shown "2/3"
        trick(0, "c2", "c9");
        assertEquals(0, game.players.get(0).points);
        assertEquals(2, game.players.get(0).thirds);
        assertEquals("2/3", text(game.tableLabels, 3));
        // ace + 2: one point and a third, the thirds make a whole point: 2
        trick(0, "q1", "q0");
        assertEquals(2, game.players.get(0).points);
        assertEquals(0, game.players.get(0).thirds);
        assertEquals("2", text(game.tableLabels, 3));
        // horse + 4 for the other side: one third, "1/3"; nothing for 4 and 5
        trick(1, "f8", "f3");
        trick(1, "p4", "p3");
        assertEquals("1/3", text(game.tableLabels, 1));
        assertEquals("2", text(game.tableLabels, 3));
        // The 3 and the 2 add two thirds to 2, giving "2 2/3".
        trick(0, "f2", "f1");
        assertEquals("2 2/3", text(game.tableLabels, 3));

        // the human took the last trick: its extra point, the leftover thirds dropped
        game.humanWonTrick = true;
        Game.RoundScoringAction scoring = game.new RoundScoringAction();
        scoring.reset();
        scoring.update(0.1f);
        assertEquals(3, game.players.get(0).points);
        assertEquals("3", text(game.roundTableTexts, 19));
        assertEquals("0", text(game.roundTableTexts, 20));
        assertEquals(game.host.getContext().getString(R.string.game_result_yes), text(game.roundTableTexts, 21));
        assertEquals(game.host.getContext().getString(R.string.game_result_no), text(game.roundTableTexts, 22));
        assertEquals(3, game.playerScore);
        assertEquals(0, game.opponentScore);
    }

    /**
     * This builds a Round from the codes and runs findMelds once, so melds holds whatever that
     * first search found.
     */
    Round hand(String... codes) {
        Round r = new Round("p");
        for (String c : codes)
            r.addCard(card(c));
        r.findMelds();
        return r;
    }

    /**
     * Meld.suit holds the missing suit, or -1 when the meld has all four cards.
     */
    static void meld(Meld m, int type, int count, int slot) {
        assertEquals(type, m.type);
        assertEquals(count, m.count);
        assertEquals(slot, m.suit);
    }

    @Test
    public void meldsAreFoundOnceWithTheMissingSuit() {
        // Ace-2-3 of suit f (2), three 3s without suit q (1), three aces without suit c (0)
        Round r = hand("f0", "f1", "f2", "c2", "p2", "q0", "p0", "c5", "q7", "p9");
        // Melds come in the order ace-2-3, aces, threes, whatever order the cards were added in.
        assertEquals(3, r.melds.size());
        meld(r.melds.get(0), Meld.TYPE_ACE_TWO_THREE, 3, 2);
        meld(r.melds.get(1), Meld.TYPE_ACES, 3, 0);
        meld(r.melds.get(2), Meld.TYPE_THREES, 3, 1);
        assertEquals(3, r.score.meldFlags[2]);
        // the same hand again: nothing new to declare
        r.findMelds();
        // Running findMelds again on an unchanged hand finds nothing new.
        assertTrue(r.melds.isEmpty());
        // the fourth ace drawn later: the aces are declared again as four, no missing suit
        r.addCard(card("c0"));
        r.findMelds();
        assertEquals(1, r.melds.size());
        meld(r.melds.get(0), Meld.TYPE_ACES, 4, -1);
        assertEquals(4, r.score.kind0Count);

        // four 2s; two 3s and an Ace-2 without the 3 are no meld
        Round twos = hand("c1", "q1", "f1", "p1", "f2", "q2", "c0", "f5", "f6", "p7");
        assertEquals(1, twos.melds.size());
        meld(twos.melds.get(0), Meld.TYPE_TWOS, 4, -1);
        // c0 and c1 lack the 3 of c, and q2 and f2 are only two 3s, so this hand has no meld.
        assertTrue(hand("c0", "c1", "q2", "f2", "p3", "p4", "p5", "q6", "q7", "f9").melds.isEmpty());
    }

    @Test
    public void deckRoundTripThroughDeckText() {
        DeckView mine = game.deck;
        mine.setCards(game.deckCards);
        mine.reset();
        // After setCards and reset, the full 40 cards remain.
        assertEquals(40, mine.remainingCount());
        String sent = mine.serialize();
        assertTrue(sent.startsWith("DECK^"));
        // The codes follow the five-character "DECK^" prefix, and all 40 are distinct.
        String[] codes = sent.substring(5).split(",");
        assertEquals(40, new HashSet<>(Arrays.asList(codes)).size());
        // order serializes the same cards in their unshuffled order, so a difference shows that
        // reset reordered them.
        assertNotEquals("shuffled", sent, order(game.deckCards));

        // the other device holds the same 40 cards in its own order and loads the text it received
        ArrayList<Card> theirs = new ArrayList<>(game.deckCards);
        java.util.Collections.reverse(theirs);
        DeckView other = new DeckView();
        other.setCards(theirs);
        game.deck = other;
        // The DECK^ message reaches game.deck, which is now other.
        game.onMessageReceived(sent);
        assertEquals(sent, other.serialize());
        for (int i = 39; i >= 0; i--)   // the top is the last code
            assertEquals(codes[i], other.drawCard().getCode());
        assertNull(other.drawCard());

        // an unknown code is skipped and the cards it left out stay at the bottom
        DeckView third = new DeckView();
        third.setCards(new ArrayList<>(game.deckCards));
        // load takes codes without the prefix: "zz" is skipped, c1 goes on top, and the other 39
        // cards keep their order below it, with c0 still at the bottom.
        third.load("zz,c1");
        assertEquals(40, third.remainingCount());
        assertEquals("c1", third.drawCard().getCode());
        assertEquals("c0", third.getCards().get(0).getCode());
    }

    /**
     * This DeckView is never reset, so it serializes the cards in the order given to setCards.
     */
    static String order(ArrayList<Card> cards) {
        DeckView d = new DeckView();
        d.setCards(cards);
        return d.serialize();
    }
}
