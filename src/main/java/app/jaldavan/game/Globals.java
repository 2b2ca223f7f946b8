/*
 * One shared instance carries the host, the games client and the interstitial that screens need,
 * next to static layout constants. Screens change in two steps: setNextScreen records the target,
 * then switchScreen shows it.
 */
package app.jaldavan.game;

import com.google.android.gms.ads.InterstitialAd;

import app.engine.core.Screen;
import app.engine.host.GameHost;
import playgames.helper.ApiClient;

/** Values and services shared by the screens. */
public class Globals {

	/** x of the two trick slots (left, right); the trick row is at y 120. */
	public static float[] cardSlotX = { 35.0f, 55.0f };

	/** Height / width of the cards of each card type (Settings.cardTypeIndex): poker, then the regional decks. */
	public static float[] cardAspectRatios = { 1.4f, 1.6f, 1.7f, 1.7f, 1.7f, 1.7f, 1.7f, 1.7f, 1.7f, 1.7f, 1.7f, 1.7f, 1.7f };

	private static final Globals instance = new Globals();

	/** The host the screens run on (set when a screen is entered). */
	public GameHost host = null;
	/** The signed-in games client, null until sign-in. */
	public ApiClient apiClient = null;
	/** The interstitial ad shown between games (set up by the start). */
	public InterstitialAd interstitial = null;
	/**
	 * The pending screen; set by setNextScreen and used up by switchScreen.
	 */
	public Screen nextScreen = null;

	public static Globals get() {
		return instance;
	}

	public void setNextScreen(Screen screen) {
		nextScreen = screen;
	}

	/** Shows the screen set by setNextScreen. */
	public void switchScreen() {
		if (host != null && nextScreen != null)
			host.getScreenManager().show(nextScreen);
		// Cleared even when nothing was shown (no host), so a pending screen never carries over to
		// a later switch.
		nextScreen = null;
	}
}
