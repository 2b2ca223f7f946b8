/*
 * Wraps the list of game cards in a hand, with lookups by index, by slot and by suit, plus
 * inserting and removing cards.
 */
package app.jaldavan.game.board;

import java.util.ArrayList;

import app.jaldavan.game.Card;

/** A player's hand: the game cards in slot order. */
public class Board {

	public ArrayList<Card> cards = new ArrayList<Card>();

	public int size() {
		return cards.size();
	}

	public Card get(int index) {
		return cards.get(index);
	}

	/** The card lying at hand slot `slot` (row * 5 + column, read from its position), or null. */
	public Card cardAt(int slot) {
		// The slot comes from each card's position through findSlotIndex, so a card moved
		// elsewhere no longer matches; the first match wins.
		for (Card c : cards)
			if (c.findSlotIndex() == slot)
				return c;
		return null;
	}

	public ArrayList<Card> getCards() {
		return cards;
	}

	public void add(Card c) {
		cards.add(c);
	}

	/** Puts the card at the given index; an index out of range (-1 when no slot is free) appends it. */
	public void insertCard(int index, Card c) {
		// An index equal to the size is a valid append position for add(index, c); a negative
		// index or one past the size appends too.
		if (index < 0 || index > cards.size())
			cards.add(c);
		else
			cards.add(index, c);
	}

	public int countOfSuit(int suit) {
		int n = 0;
		for (Card c : cards)
			if (c.getSuit() == suit)
				n++;
		return n;
	}

	/** Takes the card at the index out of the hand. */
	public Card takeCardAt(int index) {
		// Later cards shift down one index; an index out of range throws.
		return cards.remove(index);
	}

	public boolean remove(Card c) {
		// Removes the first element equal to c and reports whether one was found.
		return cards.remove(c);
	}
}
