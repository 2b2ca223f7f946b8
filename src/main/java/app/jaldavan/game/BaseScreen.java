/*
 * Base for the game's screens. It ties a screen to the GameHost on entry, tracks the enter, leave
 * and pause flags, and sends text to the other player either through a Play Games real-time room
 * or through the host's remote session. Room state is static, so every screen sees the same room,
 * and a change made under one screen holds for the next. Incoming room events go through
 * handleMessage and handleRoomLeft to empty hooks that a screen overrides. startNewRound shows a
 * loaded interstitial and always requests the next one.
 */
package app.jaldavan.game;

import android.app.AlertDialog;
import android.app.Dialog;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.realtime.Room;

import app.engine.core.Screen;
import app.engine.host.GameHost;
import app.engine.task.Task;
import app.jaldavan.game.effects.Transition;
import net.drkappa.game.jaldavan.R;
import playgames.helper.ApiClient;

/**
 * A screen of the game: the host it runs on, its task graph, the multiplayer state shared by all
 * screens, the sends to the other player, and the hooks through which room and network events reach
 * the screen's own handlers.
 */
public class BaseScreen extends Screen {

	/** A Play Games multiplayer session is set up or running. */
	public static boolean multiplayerActive = false;
	/** The Play Games room joined, null when none. */
	public static Room currentRoom = null;
	public static boolean invitationPending = false;
	public static boolean appPaused = false;

	public GameHost host = null;
	/** First step of the task graph, and the step running now. */
	public Task rootAction = null;
	public Task currentAction = null;
	public Transition transition = null;
	/** Resources loaded; the scene has faded out and may be left; the screen has been left. */
	public boolean loaded = false, sceneDone = false, ended = false;
	/** Every node is in the scene; the screen is being left. */
	public boolean sceneReady = false, exiting = false;
	/** The last command received from the other player. */
	public String lastMessage = "";
	/** The waiting notice of a network game. */
	public Dialog notice = null;
	/** A new session of the app clears the interstitial cap; ads are shown once an interstitial is loaded. */
	public static boolean sessionRestarted = false, adsEnabled = false;

	@Override
	public boolean onEnter(GameHost host) {
		this.host = host;
		// The host is also published in Globals, so switchScreen and code without this screen can
		// reach it.
		Globals.get().host = host;
		// Cleared on every entry, so a screen shown again starts its scene and its exit anew.
		sceneDone = false;
		ended = false;
		// Built on every entry against the host's context; it is only created here, not shown.
		notice = new AlertDialog.Builder(host.getContext()).setMessage(R.string.pregame_wait).create();
		return true;
	}

	@Override
	public void onUnload() {
		ended = true;
	}

	@Override
	public void onPause() {
		// Static, so it tells every screen that the app is in the background before the audio hook
		// runs.
		appPaused = true;
		pauseAudio();
	}

	@Override
	public void onResume() {
		appPaused = false;
		resumeAudio();
	}

	/** A reliable message to every other participant of the room. */
	public void sendOnlineMessage(String message) {
		ApiClient api = Globals.get().apiClient;
		// With no room or no signed-in client, the message is dropped silently.
		if (currentRoom == null || api == null)
			return;
		// Own participant id in this room, looked up from the player id, so the loop does not send
		// to itself.
		String me = currentRoom.getParticipantId(GameConfig.userId);
		for (String id : currentRoom.getParticipantIds())
			if (!id.equals(me))
				Games.RealTimeMultiplayer.sendReliableMessage(api.getClient(), null, message.getBytes(), currentRoom.getRoomId(), id);
	}

	public void sendNetworkMessage(String message) {
		// A second channel, through the host's multiplayer session rather than the Play Games
		// room; without a host nothing is sent.
		if (host != null)
			host.getMultiplayer().getRemoteSession().send(message);
	}

	/** A real-time message from the room (RoomListener). */
	public void handleMessage(String message) {
		onMessageReceived(message);
	}

	/** The other player left the room or lost the connection (RoomListener); the room is over. */
	public void handleRoomLeft() {
		// Room state is cleared before the hook runs, so onPeerLeft already sees no room and no
		// active session.
		currentRoom = null;
		multiplayerActive = false;
		onPeerLeft();
	}

	/** Shows the interstitial ad between games and loads the next one. */
	public void startNewRound() {
		InterstitialAd interstitial = Globals.get().interstitial;
		// Shown only when an ad has loaded; a new load is requested either way, so the next call
		// can have one.
		if (interstitial.isLoaded())
			interstitial.show();
		interstitial.loadAd(new AdRequest.Builder().build());
	}

	// Hooks for the screen's own handling; a screen with nothing to do there keeps these.
	public void onMessageReceived(String message) { }

	public void onPeerLeft() { }

	public void onPeerDisconnected() { }

	public void onConnectionLost() { }

	public void onRoomLeft() { }

	public void onDisconnected() { }

	/**
	 * Called by onPause and onResume after the static appPaused flag is set.
	 */
	public void pauseAudio() { }

	public void resumeAudio() { }

	public void onRoomMessage(String message) { }

	public void onPeerMessage(String message) { }

	public void onInvitationReceived(Invitation invitation) { }
}
