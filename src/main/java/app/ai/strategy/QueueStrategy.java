/*
 * Plays the cards named by string requests, holding at most two at a time in current and next.
 * Each call first moves any pending card message from game into that queue, then looks current up
 * on the board with indexOfNamed. It returns null when both slots are empty or the named card is
 * not found.
 */
package app.ai.strategy;

import app.jaldavan.game.Game;
import app.jaldavan.game.Card;
import app.jaldavan.game.board.Board;

/**
 * Strategy that plays the cards named by queued requests.
 */
public class QueueStrategy extends CardStrategy {
    /**
     * An empty string marks an empty slot.
     */
    public String current = "";
    public String next = "";

    @Override
    public void resetRound(Game gm) {
        super.resetRound(gm);
    }

    @Override
    public Card chooseCard(Board b) {
        if (game.isCardMessagePending()) {
            enqueue(game.getPendingCardMessage());
            game.clearPendingCardMessage();
        }
        if (current.length() == 0) {
            if (next.length() == 0) {
                return null;
            } else {
                current = next;
                next = "";
            }
        }
        int idx = indexOfNamed(current, b);
        // A request whose card is not found stays in current and is retried on the next call.
        if (idx == -1) {
            return null;
        }
        // After a successful match, next moves up into current.
        if (next.length() != 0) {
            current = next;
            next = "";
        } else {
            current = "";
        }
        return pickCard(b, idx);
    }

    public void enqueue(String s) {
        // While current is filled, a new request overwrites whatever is in next.
        if (current.length() == 0) current = s; else next = s;
    }
}
