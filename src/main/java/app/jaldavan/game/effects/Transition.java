/*
 * Making one resets the shared fade opacity to 0, hidden.
 */
package app.jaldavan.game.effects;

/** A screen transition: made when a screen is entered, it starts the fade-in from black. */
public class Transition {

	public Transition() {
		FadeState.alpha = 0.0f;
	}
}
