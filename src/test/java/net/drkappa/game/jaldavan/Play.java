package net.drkappa.game.jaldavan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.engine.ui.TextureElement;
import app.engine.widget.list.ListModel;
import app.jaldavan.game.Card;
import app.jaldavan.game.CardLayout;
import app.jaldavan.game.Game;
import net.drkappa.tyche.ui.elements.TCUIBaseText;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: runs the Jaldavan activity under Robolectric and plays the touches given in
 * -Dtouches (hand slots 0..9 of the human player, "ok" for the OK of the dialog shown, "back" for the
 * back key), printing the table after each step. Run with: mvn -B -q test -Dtest=Play -Dtouches="..."
 */
@RunWith(RobolectricTestRunner.class)
public class Play {

    Jaldavan activity;
    Game game;

    @Test
    public void play() {
        activity = Robolectric.buildActivity(Jaldavan.class).setup().get();
        game = activity.game;
        settle();
        print("start");
        for (String step : System.getProperty("touches", "").trim().split("\\s+")) {
            if (step.isEmpty() || activity.isFinishing() || game.endOfGameMode)
                break;
            if (step.equals("back"))
                activity.onBackPressed();
            else if (step.equals("ok"))
                ok();
            else {
                int slot = Integer.parseInt(step);
                touch(CardLayout.xs[slot % 5], CardLayout.trickYs[slot / 5]);
            }
            settle();
            print(step);
        }
    }

    /** Runs frames until the game waits for the player: its turn, a dialog, or the end (at most a minute). */
    void settle() {
        for (int i = 0; i < 120; i++) {
            try {
                Thread.sleep(20); // the game posts its toasts from a thread of their own
            } catch (InterruptedException e) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            if (game.endOfGameMode || activity.isFinishing() || (alert != null && alert.isShowing())
                    || game.confirmButtonTask.isVisible() || game.okButtonView.isVisible()
                    || (game.currentAction instanceof Game.HumanTurnTask && game.currentPlayer == 0 && game.players.size() > 0))
                return;
        }
    }

    /** Touches a point of the table (90 wide, y up) in screen pixels, as the camera maps it. */
    void touch(float x, float y) {
        float bottom = game.scrollList.getView().position.y - game.viewHeight / 2f;
        float px = x * game.pointerX, py = activity.host.getHeight() - (y - bottom) * game.pointerY;
        View view = activity.findViewById(android.R.id.content);
        long t = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            activity.host.onTouch(view, MotionEvent.obtain(t, t, action, px, py, 0));
    }

    void ok() {
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        TextureElement button = game.confirmButtonTask.isVisible() ? game.hand.get(3)
                : game.okButtonView.isVisible() ? game.messageList.get(25) : null;
        if (button != null)
            touch(button.x + button.width / 2, button.y + button.height / 2);
        else if (alert != null && alert.isShowing())
            alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    void print(String step) {
        StringBuilder out = new StringBuilder("== " + step + "\n");
        out.append("score: you ").append(text(game.briscolaSprites, 3)).append(", opponent ").append(text(game.briscolaSprites, 1))
                .append("   stock: ").append(text(game.briscolaSprites, 5)).append('\n');
        out.append("hand: ");
        if (game.players.size() > 0)
            for (int slot = 0; slot < 10; slot++) {
                Card c = game.players.get(0).board.cardAt(slot);
                out.append(slot).append('=').append(c == null ? "-" : c.getCode()).append(' ');
            }
        out.append("\ntable: ");
        for (Card c : game.trickCards)
            out.append(c.getCode()).append(' ');
        out.append('\n');
        panel(out, game.confirmButtonTask, game.hand);
        panel(out, game.okButtonView, game.messageList);
        panel(out, game.dealtCardGroup, game.buttons);
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        if (alert != null && alert.isShowing())
            out.append("dialog: ").append(shadowOf(alert).getMessage()).append('\n');
        if (ShadowToast.getTextOfLatestToast() != null)
            out.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        ShadowToast.reset();
        System.out.print(out);
    }

    static String text(List<TextureElement> list, int i) {
        return list.get(i) instanceof TCUIBaseText ? ((TCUIBaseText) list.get(i)).getText() : "";
    }

    static void panel(StringBuilder out, ListModel group, List<TextureElement> list) {
        if (!group.isVisible())
            return;
        out.append("panel:");
        for (int i = 0; i < list.size(); i++)
            if (!text(list, i).isEmpty())
                out.append(" [").append(text(list, i)).append(']');
        out.append('\n');
    }
}
