/*
 * Starts the app. It reads the device language, loads the settings (writing defaults when the
 * saved version differs) and the achievements, builds the host on a bare view, creates the games
 * client with its invitation and room listeners, and starts loading an interstitial; then it adds
 * and shows the game screen. After that it forwards Android events to the host: keys, back, pause,
 * resume and destroy. Invitations go to the current screen when it is a BaseScreen, and a waiting
 * room closed without success leaves the room and clears BaseScreen's static multiplayer state.
 */
package net.drkappa.game.jaldavan;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;

import java.util.Locale;

import app.engine.core.Screen;
import app.engine.host.GameHost;
import app.jaldavan.game.Achievements;
import app.jaldavan.game.BaseScreen;
import app.jaldavan.game.Game;
import app.jaldavan.game.Globals;
import app.jaldavan.game.RoomListener;
import app.jaldavan.game.Settings;
import playgames.helper.ApiClient;

/** The launcher activity: loads the settings, creates the host on its view and shows the game screen. */
public class Jaldavan extends Activity implements OnInvitationReceivedListener {

    /** Request code of the real-time waiting room (RoomListener). */
    public static final int RC_WAITING_ROOM = 16008;

    // Italian texts when the device language is Italian
    public static boolean italian = false;

    public Settings settings;
    public GameHost host;
    public Game game;
    public ApiClient apiClient;
    public RoomListener roomListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the language part of the default locale is compared, so Italian in any region
        // counts.
        italian = "it".equals(Locale.getDefault().getLanguage());

        // First launch (or an older version): write the defaults, then read every setting back
        SharedPreferences pr = getSharedPreferences("game", MODE_PRIVATE);
        settings = new Settings();
        settings.loadVersion(pr);
        if (settings.version != Settings.CURRENT_VERSION)
            settings.saveDefaults(pr, this);
        settings.loadFrom(pr);
        // Achievement flags come from their own preferences file, read before any screen can award
        // or show them.
        Achievements.getInstance().load(getSharedPreferences("achi", MODE_PRIVATE));

        View view = new View(this);
        setContentView(view);
        host = new GameHost(this, view);
        apiClient = new ApiClient();
        // Registered before any screen exists; invitations then reach onInvitationReceived below.
        Games.Invitations.registerInvitationListener(apiClient.getClient(), this);
        // Set before the screens run, because submit and sendOnlineMessage read it and do nothing
        // while it is null.
        Globals.get().apiClient = apiClient;
        roomListener = new RoomListener(host, apiClient);

        // A new session: the cap of interstitials starts again; ads are on once one is loaded
        BaseScreen.sessionRestarted = true;
        InterstitialAd interstitial = new InterstitialAd(this);
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Set on the first loaded ad and never reset in this class, so ads stay on for the
                // rest of the process.
                BaseScreen.adsEnabled = true;
            }
        });
        Globals.get().interstitial = interstitial;
        // The first ad is requested now; BaseScreen.startNewRound requests each later one.
        interstitial.loadAd(new AdRequest.Builder().build());

        game = new Game();
        // The settings object is shared, not copied, so the game works on the same values held
        // here.
        game.gameData = settings;
        host.addScreen("game", game);
        // The screen is registered under the name "game" and shown by that same name.
        host.show("game");
    }

    /** The game screen has started a game: keep the screen on while it plays. */
    public void onGameStarted() {
        // Window flags must change on the UI thread, so the call is posted there and may come from
        // another thread.
        runOnUiThread(() -> getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
    }

    /** An invitation from the games service reaches the current screen. */
    @Override
    public void onInvitationReceived(Invitation invitation) {
        // Only a BaseScreen has the hook; any other current screen ignores the invitation.
        Screen s = host.getScreenManager().getCurrentScreen();
        if (s instanceof BaseScreen)
            ((BaseScreen) s).onInvitationReceived(invitation);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Waiting room closed without starting: leave the room, the session is no longer online
        if (requestCode == RC_WAITING_ROOM && resultCode != RESULT_OK && BaseScreen.currentRoom != null) {
            // Leaves through the service, then clears the static room state, so screens stop
            // sending to that room.
            Games.RealTimeMultiplayer.leave(apiClient.getClient(), roomListener, BaseScreen.currentRoom.getRoomId());
            BaseScreen.currentRoom = null;
            BaseScreen.multiplayerActive = false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The host gets the key first; only a key it does not handle reaches the activity's
        // default handling.
        return host.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Back is passed as a new key-down event; if the host does not consume it, the activity's
        // default back handling runs.
        if (!host.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
            super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The host follows the activity's pause here and its resume below.
        host.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        host.onResume();
    }

    @Override
    protected void onDestroy() {
        // The host is stopped first, before the activity itself is torn down.
        host.stop();
        super.onDestroy();
    }
}
