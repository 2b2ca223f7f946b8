/*
 * Chooses the card one seat plays from board b, using per-suit state inherited from CardStrategy.
 * When leading, it targets the suit with the highest countHeldInSuit and may return early for an
 * exhausted suit. When following a held suit, it plays the ace against values under 100, or else
 * tries to beat currentPlay. Otherwise it plays low or discards.
 */
package app.ai.strategy;

import app.jaldavan.game.Game;
import app.jaldavan.game.board.Board;
import app.jaldavan.game.board.Card;

/**
 * Strategy that leads from its best-counted suit and tries to beat the card on the table.
 */
public class GreedyStrategy extends CardStrategy {
    @Override
    public void resetRound(Game gm) {
        super.resetRound(gm);
    }

    @Override
    public app.jaldavan.game.Card chooseCard(Board b) {
        if (currentPlay == null) {
            int target = 0;
            // The test needs a count above 0, so unheld suits are skipped and ties keep the
            // earlier suit.
            int bestScore = 0;
            for (int i = 0; i < 4; i++) {
                int s = countHeldInSuit(b, i);
                if (s > bestScore) {
                    // This runs before target is updated, so it can return for a suit that a later
                    // suit would outscore.
                    if (suitExhausted[i]) {
                        if (countOfSuit(i) == 0) {
                            if (aceIndexInSuit(b, i) != -1) return pickCard(b, aceIndexInSuit(b, i));
                            return pickCard(b, lowestIndexInSuit(b, i));
                        }
                        Card best = bestCardOfSuit(i);
                        // When the seat's highest card outranks the suit's best, it leads the next
                        // card above that best.
                        if (new Card(b.get(highestIndexInSuit(b, i))).getStrength() > best.getStrength()) {
                            return pickCard(b, nextHigherIndex(b, i, best.getStrength()));
                        }
                    }
                    bestScore = s;
                    target = i;
                }
            }
            // The exhausted check on the final target is repeated here, now guarding best against
            // null.
            if (suitExhausted[target]) {
                Card best = bestCardOfSuit(target);
                // Checks best for null, since bestCardOfSuit may have nothing to return for the
                // suit.
                if (best != null && nextHigherIndex(b, target, best.getStrength()) != -1) return pickCard(b, nextHigherIndex(b, target, best.getStrength()));
            }
            if (lowestPlayableInSuit(b, target) != -1) return pickCard(b, lowestPlayableInSuit(b, target));
            return pickCard(b, lowestIndexInSuit(b, target));
        } else {
            int s = currentPlay.getSuit();
            if (countHeldInSuit(b, s) != 0) {
                int ace = aceIndexInSuit(b, s);
                // Any point value under 100 is answered with the ace of the suit, if held.
                if (ace != -1 && currentPlay.getPointValue() < 100) return pickCard(b, ace);
                int idx = highestIndexInSuit(b, s);
                // Example: currentPlay is worth 10 and the highest held card is worth 20, so it
                // plays the first card above 10, or the highest card if none is found.
                if (b.get(idx).getPointValue() > currentPlay.getPointValue()) {
                    int next = nextHigherIndex(b, s, currentPlay.getPointValue());
                    return pickCard(b, next != -1 ? next : idx);
                }
                // When it cannot beat currentPlay, it plays the lowest playable card in the suit,
                // else the lowest.
                if (lowestPlayableInSuit(b, s) != -1) return pickCard(b, lowestPlayableInSuit(b, s));
                return pickCard(b, lowestIndexInSuit(b, s));
            } else {
                // Without the led suit, it discards the first playable card, or else the lowest
                // rank.
                if (firstPlayableIndex(b) != -1) return pickCard(b, firstPlayableIndex(b));
                return pickCard(b, lowestRankIndex(b));
            }
        }
    }
}
