/*
 * Holds the stock as a list of game card objects, shuffles it, deals from the end, and turns its
 * order into text and back, so that two devices can share one deal.
 */
package app.jaldavan.game.deck;

import java.util.ArrayList;
import java.util.Collections;

import app.jaldavan.game.Card;

/**
 * The 40-card stock. The top is the last element. The dealing side shuffles it and sends its order as
 * DECK^ text; the other device loads that order, so both draw the same cards.
 */
public class DeckView {

	public ArrayList<Card> cards = new ArrayList<Card>();

	/** Takes the game's 40 cards as the stock (the same objects, gathered back each round). */
	public void setCards(ArrayList<Card> all) {
		// The list is copied, so draws remove cards from this copy and leave the caller's list
		// untouched.
		cards = new ArrayList<Card>(all);
	}

	public ArrayList<Card> getCards() {
		return cards;
	}

	/** Shuffles the stock for a new round. */
	public void reset() {
		Collections.shuffle(cards);
	}

	/** Takes the top card, or null when the stock is empty. */
	public Card drawCard() {
		if (cards.isEmpty())
			return null;
		// Removes from the end (the top), so the last code in serialize's text is the first card
		// drawn.
		return cards.remove(cards.size() - 1);
	}

	public int remainingCount() {
		return cards.size();
	}

	/** "DECK^" and the card codes from bottom to top, separated by commas. */
	public String serialize() {
		// Example: three cards with codes c0, q1 and f5, from bottom to top, give "DECK^c0,q1,f5".
		StringBuilder sb = new StringBuilder("DECK^");
		for (int i = 0; i < cards.size(); i++) {
			if (i > 0)
				sb.append(',');
			sb.append(cards.get(i).getCode());
		}
		return sb.toString();
	}

	/** Reorders the stock to the codes of serialize() (without "DECK^"); unknown codes are skipped. */
	public void load(String codes) {
		// Each matched card leaves the pool, so a repeated code can match a second card only if
		// another card with that code remains.
		ArrayList<Card> pool = new ArrayList<Card>(cards);
		ArrayList<Card> ordered = new ArrayList<Card>();
		for (String code : codes.trim().split(",")) {
			for (int i = 0; i < pool.size(); i++) {
				if (pool.get(i).getCode().equals(code)) {
					ordered.add(pool.remove(i));
					break;
				}
			}
		}
		// Cards not named in the text go to the bottom, below the loaded order, and are drawn
		// last; a stock of 40 with 38 matched codes puts the 2 leftovers at indices 0 and 1.
		ordered.addAll(0, pool);
		cards = ordered;
	}
}
