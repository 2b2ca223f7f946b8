/*
 * Drives the Jaldavan activity under Robolectric as a player would: launching with chosen stored
 * settings, advancing game time, touching points given in table units, and reading cards and
 * texts. Game time advances only when frames, awaitToast or runUntil idle the main looper, so a
 * touch is normally followed by one of them. settle combines runUntil with humanMayPlay to stop at
 * the next point where the game waits. codes, find and stackDeck all work on card codes of suit
 * plus rank.
 */
package app.jaldavan.game;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.engine.ui.TextureElement;
import net.drkappa.game.jaldavan.Jaldavan;
import net.drkappa.tyche.ui.elements.TCUIBaseText;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Drives the Jaldavan activity under Robolectric the way a player would: launch, frames, touches, and reading the table. */
public class TableDriver {

    /** Builds, starts and resumes the Jaldavan activity as a launch from the home screen does. */
    public static ActivityController<Jaldavan> launchActivity() {
        // setup() takes the activity through create, start, postCreate, resume and visible, in
        // that order.
        return Robolectric.buildActivity(Jaldavan.class).setup();
    }

    /**
     * Launches the activity with only these "game" settings stored (key, value pairs, each value an Integer or a Boolean),
     * marked as saved by this version, as by an earlier launch.
     */
    public static ActivityController<Jaldavan> launchActivityWith(Object... keyValues) {
        // clear() drops every key left by earlier launches or tests, so only the given pairs and
        // the version remain. The current version makes the launch keep them rather than write
        // defaults.
        SharedPreferences.Editor editor = RuntimeEnvironment.getApplication().getSharedPreferences("game", 0).edit()
                .clear().putInt("tressettever", Settings.CURRENT_VERSION);
        // Arguments come in key, value pairs: an odd count fails with an index out of bounds on
        // the last key, and a value that is neither Boolean nor Integer fails the cast.
        for (int i = 0; i < keyValues.length; i += 2)
            if (keyValues[i + 1] instanceof Boolean) editor.putBoolean((String) keyValues[i], (Boolean) keyValues[i + 1]);
            else editor.putInt((String) keyValues[i], (Integer) keyValues[i + 1]);
        editor.commit();
        return launchActivity();
    }

    /** Runs frames for this much game time, after a short real pause: the game posts its toasts from a thread. */
    public static void frames(int millis) {
        try {
            // The real pause gives the game's own thread time to post its toast to the main looper
            // before idleFor runs the looper's tasks.
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        // idleFor moves the looper clock forward by millis and runs every task due in that span;
        // for example, frames(250) runs the frames scheduled in the next quarter second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The text of the latest toast, waiting (without running frames) for the thread the game posts it from. */
    public static CharSequence awaitToast() {
        // Up to 100 tries of 10 ms real time, about one second in all. idle() runs only tasks
        // already due and never moves the clock, so no frames pass. The result is null if no toast
        // came.
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** Runs frames, at least one, until the condition holds; fails after a minute of game time. */
    public static void runUntil(BooleanSupplier done) {
        // 240 passes of 250 ms make 60 000 ms, the minute of game time. The check follows each
        // pass, so at least one frame runs even when the condition already holds.
        for (int i = 0; i < 240; i++) {
            frames(250);
            if (done.getAsBoolean())
                return;
        }
        // Reached only when every pass failed; the assertion carries the timeout message.
        assertTrue("still not there after a minute of game time", done.getAsBoolean());
    }

    /** Runs frames until the game waits for the player: a dialog or panel shows, the game ends, or the human may play. */
    public static void settle(Jaldavan activity) {
        Game game = activity.game;
        runUntil(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // A dialog counts only while it is showing, because ShadowDialog keeps the latest
            // dialog after it is dismissed.
            return game.endOfGameMode || activity.isFinishing() || (dialog != null && dialog.isShowing())
                    || game.meldDialogGroup.isVisible() || game.roundTableGroup.isVisible() || humanMayPlay(game);
        });
    }

    /** The human's turn, no meld left to declare, and the hand at rest in its slots. */
    public static boolean humanMayPlay(Game game) {
        // Only a two-seat game with seat 0 as the human is recognised; a human turn that is still
        // declaring melds does not yet accept a card.
        if (!(game.currentAction instanceof Game.HumanTurnTask) || game.currentPlayer != 0 || game.players.size() != 2
                || ((Game.HumanTurnTask) game.currentAction).declaringMelds)
            return false;
        // Cards still sliding into their slots after a deal or sort would put a touch on the wrong
        // card, so they must stop first.
        for (Card c : game.players.get(0).board.getCards())
            if (c.getCardView().isMoving())
                return false;
        return true;
    }

    /** Touches a point of the table (90 wide, y up) in screen pixels, as the camera maps it. */
    public static void touch(Jaldavan activity, float x, float y) {
        Game game = activity.game;
        // bottom is the table y at the screen's lower edge, the view centre minus half its height.
        // x scales straight by pointerX, while y is flipped because screen y grows downward: a y
        // equal to bottom gives py equal to the host height.
        float bottom = game.scrollList.getView().position.y - game.viewHeight / 2f;
        float px = x * game.pointerX, py = activity.host.getHeight() - (y - bottom) * game.pointerY;
        View view = activity.findViewById(android.R.id.content);
        // A down and an up at one time and one point make a single tap.
        long t = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            activity.host.onTouch(view, MotionEvent.obtain(t, t, action, px, py, 0));
    }

    /** Touches the centre of an element of the table. */
    public static void touch(Jaldavan activity, TextureElement element) {
        // x and y are the element's lower-left corner in table units (y up), so adding half the
        // width and height reaches its centre.
        touch(activity, element.x + element.width / 2, element.y + element.height / 2);
    }

    /** Touches the slot (0..9, two rows of five) of the human's hand. */
    public static void touchSlot(Jaldavan activity, int slot) {
        // Slots 0..4 form the first row and 5..9 the second; slot 7, for example, touches column 2
        // of row 1.
        touch(activity, CardLayout.columnXs[slot % 5], CardLayout.humanRowYs[slot / 5]);
    }

    /** The text of a text element of the list. */
    public static String text(List<TextureElement> list, int i) {
        // The element must be a TCUIBaseText, or the cast throws.
        return ((TCUIBaseText) list.get(i)).getText();
    }

    /** The codes (suit + rank, 0 = ace) of the cards, in order, a space between. */
    public static String codes(List<Card> cards) {
        StringBuilder b = new StringBuilder();
        for (Card c : cards)
            b.append(c.getCode()).append(' ');
        // trim drops the trailing space; an empty list gives "".
        return b.toString().trim();
    }

    /** The card of the list with this code. */
    public static Card find(List<Card> cards, String code) {
        for (Card c : cards)
            if (c.getCode().equals(code))
                return c;
        // Failing here, rather than returning null, keeps a mistyped code from surfacing later as
        // a NullPointerException.
        throw new AssertionError("no card " + code);
    }

    /**
     * Loads the stock so the deal, one card at a time from the top, hands out drawnFirst.get(0), drawnSecond.get(0),
     * drawnFirst.get(1), ... drawnSecond.get(9); the other cards lie below.
     */
    public static void stackDeck(Game game, List<String> drawnFirst, List<String> drawnSecond) {
        // Cards outside both lists are written first, so they lie below. The dealt cards follow,
        // so the last code written, drawnFirst.get(0), is the top card the deal draws first.
        StringBuilder order = new StringBuilder();
        for (Card c : game.deckCards)
            if (!drawnFirst.contains(c.getCode()) && !drawnSecond.contains(c.getCode()))
                order.append(c.getCode()).append(',');
        // Both lists need ten codes, or get(i) throws. Pairs run from 9 down to 0, second before
        // first, which places drawnFirst.get(0) last.
        for (int i = 9; i >= 0; i--)
            order.append(drawnSecond.get(i)).append(',').append(drawnFirst.get(i)).append(',');
        game.deck.load(order.toString());
    }
}
