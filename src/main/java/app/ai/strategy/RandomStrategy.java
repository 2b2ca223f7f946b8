/*
 * Leads a random card from board b. When following, it plays lowestIndexInSuit of the led suit if
 * any are held, otherwise another random card.
 */
package app.ai.strategy;

import app.jaldavan.game.Game;
import app.jaldavan.game.Card;
import app.jaldavan.game.board.Board;

/**
 * Strategy that plays a random card unless it has to follow suit.
 */
public class RandomStrategy extends CardStrategy {
    @Override
    public void resetRound(Game gm) {
        super.resetRound(gm);
    }

    @Override
    public Card chooseCard(Board b) {
        if (currentPlay == null) {
            int count = b.size();
            // The index comes from random.nextInt(count), ranging over the board positions 0 to
            // count - 1.
            return pickCard(b, random.nextInt(count));
        } else {
            int s = currentPlay.getSuit();
            if (countHeldInSuit(b, s) != 0) {
                // A held card of the led suit is always played, using the lowest one.
                return pickCard(b, lowestIndexInSuit(b, s));
            } else {
                int count = b.size();
                return pickCard(b, random.nextInt(count));
            }
        }
    }
}
