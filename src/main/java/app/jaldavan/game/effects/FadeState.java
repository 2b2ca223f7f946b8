/*
 * A single static opacity shared by every screen and every transition.
 */
package app.jaldavan.game.effects;

/** Opacity of the screen fade: 0 hidden, 1 fully shown. The Game's draw raises and lowers it. */
public class FadeState {

	public static float alpha = 0.0f;
}
