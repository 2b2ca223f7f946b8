/*
 * Plays a scripted session against the Jaldavan activity. Each whitespace-separated step of the
 * "touches" system property becomes a slot touch, a new-game touch, a back press, a dialog
 * confirmation or a delivered invitation. After each step the game is settled and a text snapshot
 * is printed: score, stock, hand by slot, trick, visible panels, dialog, toast, new interstitials
 * and whether the activity finished. The loop stops at an empty step or once the activity is
 * finishing.
 */
package net.drkappa.game.jaldavan;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Invitation;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.engine.ui.TextureElement;
import app.engine.widget.list.ListModel;
import app.jaldavan.game.Card;
import app.jaldavan.game.Game;
import app.jaldavan.game.Globals;
import app.jaldavan.game.ResultDialog;
import net.drkappa.tyche.ui.elements.TCUIBaseText;

import static app.jaldavan.game.TableDriver.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: runs the Jaldavan activity under Robolectric and plays the touches given in
 * -Dtouches (hand slots 0..9 of the human player, "ok" for the OK of the dialog shown, "back" for the
 * back key, "new" for the new-game button of the end panel, "invite" for an invitation delivered by the games
 * service), printing the table after each step.
 * Run with: mvn -B -q test -Dtest=Play -Dtouches="..."
 */
@RunWith(RobolectricTestRunner.class)
public class Play {

    Jaldavan activity;
    Game game;
    /**
     * The last interstitial count already printed, so print reports only ads shown since.
     */
    int interstitialsShown = 0;

    @Test
    public void play() {
        activity = launchActivity().get();
        game = activity.game;
        settle(activity);
        print("start");
        // An unset property gives "", which splits into one empty step, so only the start snapshot
        // prints.
        for (String step : System.getProperty("touches", "").trim().split("\\s+")) {
            if (step.isEmpty() || activity.isFinishing())
                break;
            // Steps other than "new" and digits, such as "ok", "back" and "invite", run in either
            // state; any other word reaches Integer.parseInt and fails with a
            // NumberFormatException.
            if (step.equals("new") ? !game.endOfGameMode : game.endOfGameMode && Character.isDigit(step.charAt(0)))
                continue; // the hand is gone at the game end: slot touches are skipped there, and "new" before it
            if (step.equals("invite"))
                Games.Invitations.deliver(new Invitation("invite"));
            else if (step.equals("new"))
                touch(activity, game.buttons.get(3));
            else if (step.equals("back"))
                activity.onBackPressed();
            else if (step.equals("ok"))
                ok();
            else
                touchSlot(activity, Integer.parseInt(step));
            // Settling after each step makes the snapshot show the state where the game waits
            // again.
            settle(activity);
            print(step);
        }
    }

    void ok() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The meld and round table panels are drawn on the table rather than as Android dialogs,
        // so they are checked first: meldTexts entry 3 and roundTableTexts entry 25 are touched as
        // their OK.
        TextureElement button = game.meldDialogGroup.isVisible() ? game.meldTexts.get(3)
                : game.roundTableGroup.isVisible() ? game.roundTableTexts.get(25) : null;
        // With no panel visible and no dialog showing, the step does nothing.
        if (button != null)
            touch(activity, button);
        else if (dialog instanceof AlertDialog && dialog.isShowing())
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        else if (dialog != null && dialog.isShowing())
            dialog.cancel(); // an earned achievement closes on a touch outside it
    }

    void print(String step) {
        StringBuilder out = new StringBuilder("== " + step + "\n");
        out.append("score: you ").append(text(game.tableLabels, 3)).append(", opponent ").append(text(game.tableLabels, 1))
                .append("   stock: ").append(text(game.tableLabels, 5)).append('\n');
        out.append("hand: ");
        // The guard leaves the hand line blank when there are no players.
        if (game.players.size() > 0)
            for (int slot = 0; slot < 10; slot++) {
                Card c = game.players.get(0).board.cardAt(slot);
                out.append(slot).append('=').append(c == null ? "-" : c.getCode()).append(' ');
            }
        out.append("\ntable: ").append(codes(game.trickCards)).append('\n');
        panel(out, game.meldDialogGroup, game.meldTexts);
        panel(out, game.roundTableGroup, game.roundTableTexts);
        panel(out, game.gameEndGroup, game.buttons);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog && dialog.isShowing())
            out.append("dialog: ").append(shadowOf((AlertDialog) dialog).getMessage()).append('\n');
        else if (dialog instanceof ResultDialog && dialog.isShowing())
            out.append("dialog: ").append(((ResultDialog) dialog).titleView.getText()).append(" - ")
                    .append(((ResultDialog) dialog).descriptionView.getText()).append(' ')
                    .append(((ResultDialog) dialog).pointsView.getText()).append('\n');
        if (ShadowToast.getTextOfLatestToast() != null)
            out.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        // Resetting here means the next snapshot shows only toasts raised by its own step.
        ShadowToast.reset();
        // The assignment inside the append both updates the remembered count and prints it, so
        // each ad is reported once.
        if (Globals.get().interstitial.shown > interstitialsShown)
            out.append("interstitial ad shown (").append(interstitialsShown = Globals.get().interstitial.shown).append(" so far)\n");
        if (activity.isFinishing())
            out.append("the game was left\n");
        System.out.print(out);
    }

    /**
     * Only the non-empty texts of a visible group print, in index order; elements that are not
     * TCUIBaseText are skipped, and a hidden group prints nothing.
     */
    static void panel(StringBuilder out, ListModel group, List<TextureElement> list) {
        if (!group.isVisible())
            return;
        out.append("panel:");
        for (int i = 0; i < list.size(); i++)
            if (list.get(i) instanceof TCUIBaseText && !text(list, i).isEmpty())
                out.append(" [").append(text(list, i)).append(']');
        out.append('\n');
    }
}
