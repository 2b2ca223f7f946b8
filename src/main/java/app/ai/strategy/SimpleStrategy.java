package app.ai.strategy;

import app.jaldavan.game.Game;
import app.jaldavan.game.board.Board;
import app.jaldavan.game.board.Card;

/**
 * Strategy that leads low from its best-counted suit and follows with its highest card when that wins.
 */
public class SimpleStrategy extends CardStrategy {
    @Override
    public void resetRound(Game gm) {
        super.resetRound(gm);
    }

    @Override
    public app.jaldavan.game.Card chooseCard(Board b) {
        if (currentPlay == null) {
            int target = 0;
            int bestScore = 0;
            for (int i = 0; i < 4; i++) {
                int s = countHeldInSuit(b, i);
                if (s > bestScore) {
                    // An exhausted suit leads its highest card when the seat outranks the suit's
                    // best. With nothing counted, it leads the ace of the suit instead.
                    if (suitExhausted[i]) {
                        if (countOfSuit(i) == 0) {
                            if (aceIndexInSuit(b, i) != -1) return pickCard(b, aceIndexInSuit(b, i));
                            return pickCard(b, highestIndexInSuit(b, i));
                        }
                        Card best = bestCardOfSuit(i);
                        if (new Card(b.get(highestIndexInSuit(b, i))).getStrength() > best.getStrength()) {
                            return pickCard(b, highestIndexInSuit(b, i));
                        }
                    }
                    target = i;
                    bestScore = s;
                }
            }
            if (suitExhausted[target]) {
            }
            // Otherwise the lead is the lowest card of the suit with the most seat cards.
            return pickCard(b, lowestIndexInSuit(b, target));
        } else {
            int s = currentPlay.getSuit();
            if (countHeldInSuit(b, s) != 0) {
                int ace = aceIndexInSuit(b, s);
                // Any point value under 100 is answered with the ace of the suit, if held.
                if (ace != -1 && currentPlay.getPointValue() < 100) return pickCard(b, ace);
                int idx = highestIndexInSuit(b, s);
                // The highest card is played only if it beats the table. Otherwise the lowest card
                // of the suit goes.
                if (b.get(idx).getPointValue() > currentPlay.getPointValue()) return pickCard(b, idx);
                return pickCard(b, lowestIndexInSuit(b, s));
            } else {
                // No card of the led suit, so the lowest rank is discarded.
                return pickCard(b, lowestRankIndex(b));
            }
        }
    }
}
