/*
 * Chooses the card one seat plays from board b, using the per-suit state inherited from
 * CardStrategy. Each call first flags any suit whose ten playedMask slots are all marked as both
 * led and exhausted. Once the stock is empty, a single pass marks the remaining slots through
 * addCardAt. Leading scores each suit, with +4 bonuses for exhausted suits. Following plays
 * currentPlay's suit when held, or discards.
 */
package app.ai.strategy;

import app.jaldavan.game.Game;
import app.jaldavan.game.board.Board;
import app.jaldavan.game.board.Card;

/**
 * Scoring strategy that rates each suit before leading and weighs suits it controls heavily.
 */
public class BonusStrategy extends CardStrategy {
    /**
     * Set after the end-of-stock pass has run; resetRound clears it after calling
     * super.resetRound.
     */
    public boolean initialized = false;

    @Override
    public void resetRound(Game gm) {
        super.resetRound(gm);
        initialized = false;
    }

    @Override
    public app.jaldavan.game.Card chooseCard(Board b) {
        // A suit whose ten cards are all marked is flagged as led and exhausted
        for (int s = 0; s < 4; s++) {
            boolean all = true;
            // One unmarked slot is enough to leave the suit unflagged; this loop only sets the
            // flags and never clears them.
            for (int i = 0; i < 10; i++) if (!playedMask[s * 10 + i]) { all = false; }
            if (all) { ledSuits[s] = true; suitExhausted[s] = true; }
        }
        if (!initialized && game.getStockSize() == 0) {
            for (int s = 0; s < 4; s++) {
                // Slots are indexed as suit * 10 + slot; marking them here means the flag loop
                // above finds every suit complete on later calls.
                for (int i = 0; i < 10; i++) if (!playedMask[s * 10 + i]) { playedMask[s * 10 + i] = true; addCardAt(s, i); }
            }
            initialized = true;
        }
        if (currentPlay == null) {
            int target = 0;
            // -10 sits below the lowest reachable score of count - 2, so any held suit can win.
            int bestScore = -10;
            for (int i = 0; i < 4; i++) {
                int score = countHeldInSuit(b, i);
                if (isCardAvailable(i) && ledSuits[i] && !openSuits[i]) score += 2;
                if (!isCardAvailable(i) || (ledSuits[i] && openSuits[i])) score -= 2;
                int size = countOfSuit(i);
                // Example: 1 held card in a suit that is available, led, not open and exhausted,
                // with size 0 and the ace held, scores 1 + 2 + 4 + 4 = 11.
                if (size == 0 && suitExhausted[i] && isCardAvailable(i)) score += 4;
                if (size == 0 && suitExhausted[i] && aceIndexInSuit(b, i) != -1) score += 4;
                // The strict comparison keeps the earlier suit on a tie; suits with no held cards
                // never become the target.
                if (score > bestScore && countHeldInSuit(b, i) != 0) {
                    // An exhausted suit with a countOfSuit of zero is led at once, using the ace
                    // if held, otherwise the lowest card.
                    if (suitExhausted[i] && countOfSuit(i) == 0) {
                        if (aceIndexInSuit(b, i) != -1) return pickCard(b, aceIndexInSuit(b, i));
                        return pickCard(b, lowestIndexInSuit(b, i));
                    }
                    bestScore = score;
                    target = i;
                }
            }
            if (suitExhausted[target]) {
                if (countOfSuit(target) == 0) {
                    if (aceIndexInSuit(b, target) != -1) return pickCard(b, aceIndexInSuit(b, target));
                    return pickCard(b, lowestIndexInSuit(b, target));
                }
                Card best = bestCardOfSuit(target);
                Card highest = new Card(b.get(highestIndexInSuit(b, target)));
                // The next card above the suit's best is led only when the seat's highest card
                // beats that best and the suit is available.
                if (highest.getStrength() > best.getStrength() && isCardAvailable(target)) return pickCard(b, nextHigherIndex(b, target, best.getStrength()));
            }
            if (suitExhausted[target]) {
                Card best = bestCardOfSuit(target);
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
                // Example: currentPlay is worth 10 and the highest held card is worth 20, so it
                // plays the first card above 10, or the highest card if nextHigherIndex returns
                // -1.
                if (b.get(idx).getPointValue() > currentPlay.getPointValue()) {
                    int next = nextHigherIndex(b, s, currentPlay.getPointValue());
                    if (next != -1) idx = next;
                    // In a suit that is not available, a card of rank 1 or 2 is kept back in
                    // favour of the lowest playable card.
                    if (!isCardAvailable(s) && (b.get(idx).getRank() == 2 || b.get(idx).getRank() == 1)) return pickCard(b, lowestPlayableInSuit(b, s));
                    return pickCard(b, idx);
                } else if (lowestPlayableInSuit(b, s) != -1) return pickCard(b, lowestPlayableInSuit(b, s));
                return pickCard(b, lowestIndexInSuit(b, s));
            } else {
                // With no card of the led suit, it discards the first playable card, or else the
                // lowest rank.
                if (firstPlayableIndex(b) != -1) return pickCard(b, firstPlayableIndex(b));
                return pickCard(b, lowestRankIndex(b));
            }
        }
    }
}
