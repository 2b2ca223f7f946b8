/*
 * Exercises the back key, pause and resume with the sound settings, the rules dialog, Play Games
 * invitations and the opponent-left confirmation, all on a launched Jaldavan activity. launch
 * keeps the ActivityController so pause and resume can be driven, then runs frames so the game is
 * under way before the test acts. Dialogs are read through Robolectric's latest-dialog shadow.
 * Outcomes are checked on game flags, on the host's SoundManager and on the "stats" shared
 * preferences, which carry over across relaunches within one test.
 */
package app.jaldavan.game;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Invitation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import app.engine.host.SoundManager;
import net.drkappa.game.jaldavan.Jaldavan;
import net.drkappa.game.jaldavan.R;

import static app.jaldavan.game.TableDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The back key, pause and sound, and the rules, invitation and opponent-left dialogs. */
@RunWith(RobolectricTestRunner.class)
public class GameDialogsTest {

    ActivityController<Jaldavan> controller;
    Jaldavan activity;
    Game game;

    /**
     * Each call replaces controller, activity and game, so a test can relaunch partway through and
     * keep checking stored preferences.
     */
    void launch() {
        controller = launchActivity();
        activity = controller.get();
        game = activity.game;
        frames(1000);
    }

    /**
     * This returns only the most recent dialog, and it still returns it after the dialog is
     * dismissed, which the isShowing checks rely on.
     */
    AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    String message() {
        return shadowOf(dialog()).getMessage().toString();
    }

    /**
     * The 100 frames after a click let the game react to the button before the asserts run.
     */
    void click(int which) {
        dialog().getButton(which).performClick();
        frames(100);
    }

    SharedPreferences stats() {
        return activity.getSharedPreferences("stats", 0);
    }

    @Test
    public void backAsksToLeaveCancelGoesOnOkRecordsALoss() {
        launch();
        // With input locked, the first back press only unlocks it and opens no dialog; the second
        // press opens the leave warning.
        game.inputLocked = true;
        activity.onBackPressed();
        assertFalse(game.inputLocked);
        assertNull(dialog());
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.game_warning), message());
        assertTrue(game.dialogOpen);
        click(DialogInterface.BUTTON_NEGATIVE);
        // Cancel closes the dialog, clears dialogOpen and leaves the activity running.
        assertFalse(dialog().isShowing() || game.dialogOpen || activity.isFinishing());
        activity.onBackPressed();
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        // Confirming the leave counts one played and one lost single-player game under the keys
        // ending in _1.
        assertEquals(1, stats().getInt("single_played_1", 0));
        assertEquals(1, stats().getInt("single_lost_1", 0));
        // in a network game the loss is an online one and the peer is told
        launch();
        game.isNetworkGame = true;
        activity.onBackPressed();
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, stats().getInt("online_lost", 0));
        assertTrue(activity.host.getMultiplayer().getRemoteSession().sent.contains("LEAVE^"));
    }

    @Test
    public void pauseStopsSoundAsSettingsAllowAndANetworkGameCountsTheOpponentGone() {
        launch();
        SoundManager sound = activity.host.getSoundManager();
        controller.pause();
        assertFalse(sound.effectsActive || sound.musicPlaying);
        // The stock label at index 5 and the number of sounds played are captured so the frames
        // run while paused can be shown to change neither.
        String stock = text(game.tableLabels, 5);
        int played = sound.played.size();
        frames(3000);
        assertEquals(played, sound.played.size()); // no frames while paused
        assertEquals(stock, text(game.tableLabels, 5));
        controller.resume();
        // Resuming with both settings on restarts effects and music.
        assertTrue(sound.effectsActive && sound.musicPlaying);
        // effects off: pausing leaves them alone, music still stops
        game.sfxEnabled = false;
        game.musicEnabled = true;
        controller.pause();
        assertTrue(sound.effectsActive);
        assertFalse(sound.musicPlaying);
        assertFalse(game.exitRequested); // a single-player game goes on after a pause
        controller.resume();
        game.musicEnabled = false;
        // The sound choices are saved to the "game" preferences; a fresh Settings loaded from them
        // sees both off, and the relaunch at the end starts with both disabled.
        game.saveSoundPrefs();
        Settings saved = new Settings();
        saved.loadFrom(activity.getSharedPreferences("game", 0));
        assertFalse(saved.musicOn || saved.sfxOn);
        // a network game paused: the opponent counts as disconnected
        game.isNetworkGame = true;
        // Pausing a network game sets exitRequested; after resume, one short run of frames shows
        // the disconnect text on button 1 and the end group, with no online win counted.
        controller.pause();
        assertTrue(game.exitRequested);
        controller.resume();
        frames(100);
        assertEquals(activity.getString(R.string.menu_eg_disc), text(game.buttons, 1));
        assertTrue(game.resultShowing && game.gameEndGroup.isVisible());
        assertEquals(0, stats().getInt("online_won", 0));
        launch();
        assertFalse(game.musicEnabled || game.sfxEnabled);
    }

    @Test
    public void rulesInvitationAndOpponentLeftDialogs() {
        launch();
        game.showRules();
        assertEquals(activity.getString(R.string.menu_gk_master) + ": " + activity.getString(R.string.game_disabled), message());
        // While the rules dialog is open the game is blocked, and onTouch returns false for a
        // touch down.
        assertTrue(game.isBlocked);
        long t = SystemClock.uptimeMillis();
        assertFalse(game.onTouch(null, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0)));
        click(DialogInterface.BUTTON_POSITIVE);
        assertFalse(game.isBlocked);
        game.masterRule = true;
        game.showRules();
        assertEquals(activity.getString(R.string.menu_gk_master) + ": " + activity.getString(R.string.game_enabled), message());
        // Cancelling the dialog, not only its button, also clears isBlocked.
        dialog().cancel();
        frames(100);
        assertFalse(game.isBlocked);
        // an invitation: a dialog in a single-player game, a toast in a network game
        Games.Invitations.deliver(new Invitation("inv"));
        assertTrue(BaseScreen.invitationPending);
        assertEquals(activity.getString(R.string.gpg_invite), message());
        click(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog().isShowing());
        AlertDialog before = dialog();
        game.isNetworkGame = true;
        Games.Invitations.deliver(new Invitation("inv2"));
        frames(100);
        // In a network game no new dialog opens, since the latest dialog is still the earlier one;
        // the invitation text comes as a toast instead.
        assertSame(before, dialog());
        assertEquals(activity.getString(R.string.gpg_invite), awaitToast());
        // the opponent left the game: the win is counted and saved
        assertFalse(activity.isFinishing());
        // With leaveRequested set, the confirm dialog shows the opponent-left text, and OK
        // finishes the activity, counting one online game played and won.
        game.leaveRequested = true;
        game.showLeaveConfirm();
        assertEquals(activity.getString(R.string.menu_sp_oleft2), message());
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        assertEquals(1, stats().getInt("online_won", 0));
        assertEquals(1, stats().getInt("online_played", 0));
    }
}
