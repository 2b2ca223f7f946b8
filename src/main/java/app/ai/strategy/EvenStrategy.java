/*
 * Chooses the card one seat plays from board b, using per-suit state inherited from CardStrategy.
 * Once the stock is empty, a single pass marks every unmarked playedMask slot through addCardAt.
 * Leading scores each suit using bonuses only and may return early for an exhausted suit.
 * Following plays currentPlay's suit when held, or discards.
 */
package app.ai.strategy;

import app.jaldavan.game.Game;
import app.jaldavan.game.board.Board;
import app.jaldavan.game.board.Card;

/**
 * Scoring strategy that only adds bonuses when rating suits to lead.
 */
public class EvenStrategy extends CardStrategy {
    /**
     * Marks that the end-of-stock pass has run this round; resetRound clears it.
     */
    public boolean initialized = false;

    @Override
    public void resetRound(Game gm) {
        super.resetRound(gm);
        initialized = false;
    }

    @Override
    public app.jaldavan.game.Card chooseCard(Board b) {
        if (!initialized && game.getStockSize() == 0) {
            for (int s = 0; s < 4; s++) {
                // The index suit * 10 + slot covers 40 entries for four suits of ten.
                for (int i = 0; i < 10; i++) if (!playedMask[s * 10 + i]) { playedMask[s * 10 + i] = true; addCardAt(s, i); }
            }
            initialized = true;
        }
        if (currentPlay == null) {
            int target = 0;
            // Scores here never go below 0, so a suit must score above 0 to be chosen; this check
            // does not require held cards.
            int bestScore = 0;
            for (int i = 0; i < 4; i++) {
                int score = countHeldInSuit(b, i);
                // Because && binds tighter than ||, this reads available || (led && not open), and
                // either condition earns +2.
                if (isCardAvailable(i) || ledSuits[i] && !openSuits[i]) score += 2;
                int size = countOfSuit(i);
                if (size == 0 && suitExhausted[i] && isCardAvailable(i)) score += 2;
                if (size == 0 && suitExhausted[i] && aceIndexInSuit(b, i) != -1) score += 2;
                if (score > bestScore) {
                    // This check runs before target is updated, so it can return for a suit that
                    // is leading so far even if a later suit would score higher.
                    if (suitExhausted[i]) {
                        if (countOfSuit(i) == 0) {
                            if (aceIndexInSuit(b, i) != -1) return pickCard(b, aceIndexInSuit(b, i));
                            return pickCard(b, lowestIndexInSuit(b, i));
                        }
                        Card best = bestCardOfSuit(i);
                        Card highest = new Card(b.get(highestIndexInSuit(b, i)));
                        // Leads the card just above the suit's best when the seat's highest card
                        // outranks it and the suit is available.
                        if (highest.getStrength() > best.getStrength() && isCardAvailable(i)) return pickCard(b, nextHigherIndex(b, i, best.getStrength()));
                    }
                    target = i;
                    bestScore = score;
                }
            }
            if (suitExhausted[target]) {
                Card best = bestCardOfSuit(target);
                // Checks best for null, since bestCardOfSuit may have nothing to return for the
                // suit.
                if (best != null && nextHigherIndex(b, target, best.getStrength()) != -1 && isCardAvailable(target)) return pickCard(b, nextHigherIndex(b, target, best.getStrength()));
            }
            // Otherwise it leads low in the target suit, preferring a playable card.
            if (lowestPlayableInSuit(b, target) != -1) return pickCard(b, lowestPlayableInSuit(b, target));
            return pickCard(b, lowestIndexInSuit(b, target));
        } else {
            int s = currentPlay.getSuit();
            if (countHeldInSuit(b, s) != 0) {
                int ace = aceIndexInSuit(b, s);
                // Any point value under 100 is answered with the ace of the suit, if held.
                if (ace != -1 && currentPlay.getPointValue() < 100) return pickCard(b, ace);
                int idx = highestIndexInSuit(b, s);
                // Example: currentPlay is worth 10 and the highest held card is worth 20, so idx
                // becomes the first card above 10 if nextHigherIndex finds one.
                if (b.get(idx).getPointValue() > currentPlay.getPointValue()) {
                    int next = nextHigherIndex(b, s, currentPlay.getPointValue());
                    if (next != -1) idx = next;
                    // In a suit that is not available, a chosen rank 1 or 2 is replaced by the
                    // lowest playable card.
                    if (!isCardAvailable(s) && (b.get(idx).getRank() == 2 || b.get(idx).getRank() == 1)) return pickCard(b, lowestPlayableInSuit(b, s));
                    return pickCard(b, idx);
                } else if (lowestPlayableInSuit(b, s) != -1) return pickCard(b, lowestPlayableInSuit(b, s));
                return pickCard(b, lowestIndexInSuit(b, s));
            } else {
                // With no card of the led suit, it discards the first playable card, else the
                // lowest rank.
                if (firstPlayableIndex(b) != -1) return pickCard(b, firstPlayableIndex(b));
                return pickCard(b, lowestRankIndex(b));
            }
        }
    }
}
