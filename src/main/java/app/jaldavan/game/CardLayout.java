package app.jaldavan.game;

/**
 * Hand slot positions in table units: slot row * 5 + column. Game.layoutCards(float) writes them for the
 * card size in use.
 */
public class CardLayout {

	/** Centres of the five columns. */
	public static float[] columnXs = { 9.0f, 27.0f, 45.0f, 63.0f, 81.0f };

	/** Rows of the other seat's hand, above the visible top (160), so that hand stays hidden. */
	public static float[] opponentRowYs = { 170.0f, 195.5f };

	/** Rows of the human hand. */
	public static float[] humanRowYs = { 57.5f, 32.0f };
}
