/*
 * A detached suit and rank pair, copied from a game card, that borrows the game card's point scale
 * for its strength.
 */
package app.jaldavan.game.board;

/** Value card the strategies keep track of: a suit and a rank, with no view. */
public class Card {

	public int suit;
	public int rank;

	public Card(int suit, int rank) {
		this.suit = suit;
		this.rank = rank;
	}

	public Card(app.jaldavan.game.Card c) {
		// Suit and rank are copied as ints, so later changes to the game card do not reach this
		// copy.
		this(c.getSuit(), c.getRank());
	}

	/** Trick strength, the same scale as the game card's point value (3 > 2 > Ace > King ...). */
	public int getStrength() {
		return app.jaldavan.game.Card.pointValueOf(rank);
	}

	/** Natural order within a suit: Ace, 2, 3 ... King. */
	public int getSortValue() {
		return rank;
	}
}
