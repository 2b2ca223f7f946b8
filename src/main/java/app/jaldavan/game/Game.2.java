package app.jaldavan.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.badlogic.gdx.math.Vector2;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

import app.engine.action.Action;
import app.engine.camera.PerspectiveCamera;
import app.engine.region.Region;
import app.engine.scene.elements.Actor;
import app.engine.scene.elements.Scene;
import app.engine.sprite.Sprite;
import app.engine.table.Table;
import app.engine.texture.Texture;
import app.engine.ui.Button;
import app.jaldavan.game.deck.Board;
import app.jaldavan.game.deck.DeckView;
import app.ai.strategy.QueueStrategy;
import net.drkappa.game.jaldavan.R;
import net.drkappa.game.jaldavan.Jaldavan;
import net.drkappa.game.jaldavan.JaldavanApp;
import net.drkappa.tyche.ui.elements.TCUIBaseText;

public class Game extends BaseScreen
{
	public Scene camera;

	public int cardsPerHand;
	public String currentAvatarPath;
	public String currentRetroPath;
	public String tableName;
	public String currentAvatarFile;
	public String bottomPlayerName;
	public boolean deckReceived;
	public String opponentAvatarPath;
	public String currentFlagOne;

	public PerspectiveCamera camera2 = null;

	/* materials */
	public Region matRegion = null;

	/* meshes */
	public ArrayList<Sprite> handCards = null;
	public Table deckTable = null;
	public Sprite firstHand = null;
	public Sprite cpuPlayer = null;
	public Sprite flag2Material = null;
	public Sprite currentCard = null;
	public Sprite flag1Material = null;
	public Sprite menuSprite = null;

	public Texture maskTexture = null;

	/* all else */
	public float elapsedTime = 0f;
	public float deltaSeconds = 0f;
	public long startTime = 0;
	public long seed = 0;

	public DeckView deck = null;
	public Button actionButton = null;
	public ArrayList<Button> buttons = null;
	public Actor okButtonView = null;
	public Actor confirmButtonTask = null;
	public Actor cancelButtonTask = null;
	public Actor dealtCardGroup = null;

	// game variables
	public boolean fadingOut = false;
	public boolean deckLoaded = false;
	public int transitionState = -1;
	public int gameMode = -1;
	public boolean isNetworkGame = false;
	public boolean isOnlineGame = false;
	public int targetScore = 21;
	public boolean autoPlay = false;
	public boolean dealtFirst = false;
	public int lastStarter = -1;

	public ArrayList<Round> players = null;
	public ArrayList<Card> handCards2 = null;

	public int leadCardIndex = -1;

	public GameConfig statistics = null;
	public Sprite backSprite = null;
	public int cardCount = 0;
	public int roundCount2 = 0;
	public boolean resultShown = false;

	public String clickSound = "Click";
	public int[] trickCounts = {0, 0, 0, 0, 0};

	public boolean dealDone = false;
	public boolean rematchRequested = false;
	public boolean exitRequested = false;
	public boolean leaveRequested = false;
	public boolean chatPending = false;
	public String pendingCardMessage = "";

	public int achievementCount = 0;
	public ArrayList<Integer> achievementIndexes = null;
	public int achievementCursor = -1;

	public boolean animateCards = true;
	public boolean musicEnabled = true;
	public boolean guestFlag = false;
	public int totalPoints = 0;
	public boolean inputLocked = false;
	public boolean cardPlayed = false;
	public boolean confirmPending = false;
	public boolean endOfGameMode = false;
	public boolean resultShowing = false;
	public int roundCounter = 0;
	public float tableHeight = 160f;

	public class DealAnimationB extends Action
	{
		public boolean firstPass = true;

		@Override
		public boolean update(float dt)
		{
			if (isDone()) return true;
			// The first update plays the sound, shows the back when currentPlayer is 1 and starts
			// the slide to slot 1. Later updates wait for the slide to end, then turn the card,
			// finish, and pass the turn by flipping currentPlayer between 0 and 1.
			Card card = trickCards.get(1);

			if (firstPass) {
				platform.getAudio().play(cardSoundName);

				if (currentPlayer == 1) {
					card.showBack();
				}

				card.slideTo(new Vector2(Layout.slotX[1], 120f));

				firstPass = false;
			} else {
				if (!card.getCardView().isAnimating()) {
					card.turnTo(3.f);

					setDone(true);
					currentPlayer = 1-currentPlayer;
				}
			}

			return true;
		}

		@Override
		public Action getNext() { if (children.size() != 0) return children.get(0); else return null; }

		@Override
		public void resetAnimation() { firstPass = true; setDone(false); }

		@Override
		public boolean onTouch(View view, MotionEvent event) { return true; }
	}

	public class DealAction extends Action
	{
		public boolean firstPass = true;

		@Override
		public boolean update(float dt)
		{
			if (isDone()) return true;
			// Same sequence as DealAnimationB, but for the card in slot 0 with a turn value of 2.
			Card card = trickCards.get(0);

			if (firstPass) {
				platform.getAudio().play(cardSoundName);

				if (currentPlayer == 1) {
					card.showBack();
				}

				card.slideTo(new Vector2(Layout.slotX[0], 120f));

				firstPass = false;
			} else {
				if (!card.getCardView().isAnimating()) {
					card.turnTo(2.f);

					setDone(true);
					currentPlayer = 1-currentPlayer;
				}
			}

			return true;
		}

		@Override
		public Action getNext() { if (children.size() != 0) return children.get(0); else return null; }

		@Override
		public void resetAnimation() { firstPass = true; setDone(false); }

		@Override
		public boolean onTouch(View view, MotionEvent event) { return true; }
	}

	// every third call runs startNewRound, at most five times until the counter is reset
	public void advanceTurn()
	{
		// A restarted session clears roundCounter, lifting the cap of five.
		if (sessionRestarted) {
			roundCounter=0;
			sessionRestarted=false;
		}
		// Both branches save after changing adsShown, so the count carries over between games.
		if ((currentPlayerSeat().adsShown >= 2) && (adsEnabled) && (roundCounter<5))
		{
			startNewRound();
			currentPlayerSeat().adsShown=0;
			saveGameScore();
			roundCounter++;
		}
		else
		{
			currentPlayerSeat().adsShown++;
			saveGameScore();
		}
	}

	public void selectCard(int selected)
	{
		for(int i = 0; i < 5; i++)
		{
			if (trickCounts[i] != -1)
			{
				int value = trickCounts[i];
				int points = trickCounts[i];
			}
		}
	}

	public void loadAssets()
	{
		Tracker mTracker = ((JaldavanApp) ((Activity) platform.getContext()).getApplication())
				.getTracker(JaldavanApp.TrackerName.APP_TRACKER);
		mTracker.setScreenName("game");
		mTracker.send(new HitBuilders.ScreenViewBuilder().setNewSession().build());

		// Queued hits are sent right away instead of waiting for the periodic dispatch.
		GoogleAnalytics.getInstance((JaldavanApp) ((Activity) platform.getContext()).getApplication()).dispatchLocalHits();
	}

	public void sendCardMessage(String message)
	{
		// With no players only the latest message is kept; an earlier pending one is overwritten.
		// Once players is non-empty it must hold at least two entries, and the second entry's
		// table must be a QueueStrategy.
		if (players.size() == 0) {
			chatPending = true;
			pendingCardMessage = message;
			return;
		}
		((QueueStrategy) players.get(1).getTable()).enqueue(message);
		chatPending = false;
		pendingCardMessage = "";
	}

	public void trackScreenExit()
	{
		Tracker mTracker = ((JaldavanApp) ((Activity) platform.getContext()).getApplication())
				.getTracker(JaldavanApp.TrackerName.APP_TRACKER);
		// Clearing the screen name stops later hits from being tagged as "game".
		mTracker.setScreenName(null);
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());

		GoogleAnalytics.getInstance((JaldavanApp) ((Activity) platform.getContext()).getApplication()).dispatchLocalHits();
	}

	@Override
	public void reset()
	{
		loadAssets();
		((Jaldavan) platform.getContext()).onGameStarted();
		fadingOut = false;
		exiting = false;
		transitionState = -1;
		gameMode = -1;
		isOnlineGame = false;
		isNetworkGame = false;
		lastStarter = -1;

		deckLoaded = false;
		deckReceived = false;

		dealDone = false;
		rematchRequested = false;
		exitRequested = false;
		leaveRequested = false;

		totalPoints = 0;

		Layout.getInstance().reset();

		// reset achievements
		achievementCount = 0;
		achievementIndexes.clear();
		achievementCursor = -1;

		// initialize camera
		platform.getStage().setViewport(90f, 160f, 900f, 1600f);

		platform.getWidth();
		platform.getHeight();

		// height-to-width ratio scaled to a 9-wide screen, kept between 15 and 16
		float aspectRatio = (platform.getHeight() * 9.f / platform.getWidth());
		if (aspectRatio < 15f)
			aspectRatio = 15f;
		else if (aspectRatio > 16f)
			aspectRatio = 16f;

		// The ratio times ten gives the visible table height, floored to a whole number because
		// the camera takes it as an int. A 1080x1920 screen gives 16 and so 160, a 720x1200 screen
		// gives 15 and so 150, and a 1080x1800 screen gives 15 and so 150. A 1080x2340 screen
		// gives 19.5, which is capped to 160.
		tableHeight = aspectRatio * 10.f;
		tableHeight = (float) Math.floor(tableHeight);

		camera2 = new PerspectiveCamera(90, (int) tableHeight);
		camera2.setSize(90f, tableHeight);
		if (camera != null)
			camera.setCamera(camera2);
		// The camera is centred so the top of the view stays at 160 whatever the height. With
		// tableHeight 150 the centre sits at 85 and the view spans 10 to 160.
		camera2.position.set(45f, 160f - (tableHeight/2f), 30f);
		camera2.farPlane=100f;
		camera2.update(true);

		cardCount = 0;
		roundCount2 = 0;
		resultShown = false;
		cardPlayed = false;
		confirmPending = false;
		inputLocked = false;
		endOfGameMode = false;

		okButtonView.setVisible(false);
		confirmButtonTask.setVisible(confirmPending);
		cancelButtonTask.setVisible(confirmPending);
		dealtCardGroup.setVisible(false);

		if (hasActivePlayer())
		{
			targetScore = currentPlayerSeat().gamesToWin;
			autoPlay = currentPlayerSeat().accusaEnabled;
			dealtFirst = currentPlayerSeat().autoMove;
			guestFlag = false;

			// Local and online multiplayer always play to 5. Accusa stays on only if bit 0 of
			// multiplayerRules is set, and guestFlag records that it was switched off.
			if (currentPlayerSeat().localMultiplayerId != -1) {
				targetScore = 5;
				if (autoPlay)
					if ((currentPlayerSeat().multiplayerRules & 1) == 0) {
						autoPlay = false;
						guestFlag = true;
					}
			}

			if (currentPlayerSeat().onlineGame || currentPlayerSeat().invitedGame) {
				targetScore = 5;
				if (autoPlay)
					if ((currentPlayerSeat().multiplayerRules & 1) == 0) {
						autoPlay = false;
						guestFlag = true;
					}
			}

			animateCards = currentPlayerSeat().sfxOn;
			musicEnabled = currentPlayerSeat().musicOn;
		}

		// update "materials" from the settings
		if (hasActivePlayer())
		{
			if (currentPlayerSeat().playerGender == 0) {
				setAvatarPath("avatars/mal" + Integer.toString(currentPlayerSeat().playerAvatar) + ".png");
			} else {
				setAvatarPath("avatars/fem" + Integer.toString(currentPlayerSeat().playerAvatar) + ".png");
			}
			// If the chosen flag file cannot be loaded, "flag_unk" is used instead. The result of
			// that second call is not checked.
			if (!setFlagTwoPath(currentPlayerSeat().playerFlag)) {
				setFlagTwoPath("flag_unk");
			}

			// In any multiplayer game the opponent's look comes from the multiplayer fields,
			// otherwise from the stored CPU opponent settings.
			if (currentPlayerSeat().localMultiplayerId != -1 || currentPlayerSeat().onlineGame
					|| currentPlayerSeat().invitedGame) {
				if (currentPlayerSeat().multiplayerGender == 0) {
					isBetterCard("avatars/mal" + Integer.toString(currentPlayerSeat().multiplayerAvatar) + ".png");
				} else {
					isBetterCard("avatars/fem" + Integer.toString(currentPlayerSeat().multiplayerAvatar) + ".png");
				}
				if (!setFlagOnePath(currentPlayerSeat().multiplayerFlag)) {
					setFlagOnePath("flag_unk");
				}
			} else {
				if (currentPlayerSeat().opponentGender == 0) {
					isBetterCard("avatars/mal" + Integer.toString(currentPlayerSeat().opponentAvatar) + ".png");
				} else {
					isBetterCard("avatars/fem" + Integer.toString(currentPlayerSeat().opponentAvatar) + ".png");
				}
				if (!setFlagOnePath(currentPlayerSeat().opponentFlag)) {
					setFlagOnePath("flag_unk");
				}
			}

			if (currentPlayerSeat().tableTheme == 0) {
				isTrumpPlayed("tavoloazzurro");
			}
			if (currentPlayerSeat().tableTheme == 1) {
				isTrumpPlayed("tavoloblu");
			}
			if (currentPlayerSeat().tableTheme == 2) {
				isTrumpPlayed("tavolo");
			}
			if (currentPlayerSeat().tableTheme == 3) {
				isTrumpPlayed("tavolorosso");
			}
			if (currentPlayerSeat().tableTheme == 4) {
				isTrumpPlayed("menubkg6");
			}

			changeSelection(currentPlayerSeat().cardTypeIndex);
			setCardAtlasPath(currentPlayerSeat().cardTypeName.toLowerCase() + "/");
			isValidMove(currentPlayerSeat().cardTypeName.toLowerCase() + "/");
		}

		loadStats();
		// Once players is empty, incoming CARD messages are buffered by sendCardMessage until
		// players are added again.
		players.clear();

		deck.setCards(handCards2);
		deck.reset();
		resetCardPositions();

		// buttons must hold at least eight entries. Entries 4 and 6 are taken off the stage here
		// but relabelled below.
		platform.getStage().remove(buttons.get(1));
		platform.getStage().remove(buttons.get(2));
		platform.getStage().remove(buttons.get(4));
		platform.getStage().remove(buttons.get(6));
		platform.getStage().remove(buttons.get(7));

		// reset achievements
		achievementCount = 0;
		achievementIndexes.clear();
		achievementCursor = -1;

		updateResultTexts();

		((TCUIBaseText) buttons.get(4)).setText(platform.getContext().getString(R.string.menu_eg_rematch));
		((TCUIBaseText) buttons.get(6)).setText(platform.getContext().getString(R.string.menu_eg_exit));
		// The ad counter advances only in single-player games against the device.
		if ((currentPlayerSeat().localMultiplayerId == -1) && (!currentPlayerSeat().onlineGame) && (!currentPlayerSeat().invitedGame))
			advanceTurn();

		// The start action is rewound so its next update begins with the first pass again.
		currentAction = startAction;
		currentAction.resetAnimation();
	}

	public Settings currentPlayerSeat() { if (gameData == null) return null; return (Settings) gameData; }

	public void sendCardPlay(String move)
	{
		// This builds the "CARD^" form that onMessageReceived strips on the receiving side.
		sendCommand("CARD" + '^' + move);
	}

	public Card getActiveTask() { if (deck.getCards().size() > 0) return (Card) deck.getCards().get(0); else return null; }

	/**
	 * Toasts must be shown on the UI thread, so the call is posted there. Any exception while
	 * posting is swallowed.
	 */
	public void showToast(final String message) {
		new Thread() {
			@Override
			public void run()
			{
				try {
					((Activity) platform.getContext()).runOnUiThread(
							new Runnable() { @Override public void run() { Toast.makeText(platform.getContext(), message, Toast.LENGTH_LONG).show(); } }
					);
				}
				catch(Exception e){}
			}
		}.start();
	}

	public int getTopCardValue()
	{
		// The deck must be non-empty here, unlike getActiveTask, which returns null for an empty
		// deck.
		return ((Card) deck.getCards().get(0)).getRank();
	}

	public boolean setCardAtlasPath(String path)
	{
		// Textures are reloaded only when the folder differs, ignoring case. currentAvatarPath
		// must already be non-null on the first call.
		if (!this.currentAvatarPath.equalsIgnoreCase(path)) {
			this.currentAvatarPath = path;
			// The card back lives in the same folder as the faces, so changing the atlas also
			// reloads the back. When reset calls isValidMove again with the same folder, the
			// composed path is unchanged and nothing is reloaded.
			isValidMove(path);

			platform.getAssetManager();
			platform.resetCache();

			// suit letters used in the card texture file names
			char[] c  = {'c','q','f','p'};
			char k;
			int i,j;

			for (j = 0; j < 4; j++) {
				k = c[j];
				for (i = 0; i < 10; i++) {
					String uid = k + Integer.toString(i + 1);
					// Suit j's ten cards occupy handCards[j*10] to handCards[j*10+9], so handCards
					// must hold at least 40 sprites. For example, suit index 1, rank 3 is sprite
					// 12 and loads path + "q3.pkm".
					platform.getAssetManager().loadTexture(handCards.get(j * 10 + i).model.materials.get(0).texture, path + uid + ".pkm");
				}
			}
		}
		return true;
	}

	public int getSlotIndex() { return leadCardIndex; }

	public boolean isValidMove(String path)
	{
		// Only cardBack values 0, 1 and 2 append a file name. Any other value leaves the folder
		// path as it is, so the back is loaded from path + ".pkm".
		if (currentPlayerSeat().cardBack==0) {
			path += "retromodred";
		}
		if (currentPlayerSeat().cardBack==1) {
			path += "retro";
		}
		if (currentPlayerSeat().cardBack==2) {
			path += "retromodblu";
		}

		if (!this.currentRetroPath.equalsIgnoreCase(path)) {
			this.currentRetroPath = path;
			platform.getAssetManager().loadTexture(firstHand.model.materials.get(0).texture, path + ".pkm");
		}
		return true;
	}

	public int getGameMode() { return currentPlayerSeat().cardTypeIndex; }

	public boolean isTrumpPlayed(String path)
	{
		if (!this.tableName.equalsIgnoreCase(path)) {
			this.tableName = path;
			platform.getAssetManager().loadTexture(cpuPlayer.model.materials.get(0).texture, "tables/" + path + ".pkm");
		}
		return true;
	}

	public Board getLastTrick()
	{
		if (players == null) return null;
		if (players.size() != 2) return null;
		return players.get(0).getDeck();
	}

	@Override
	public void endRound()
	{
		// In network games, or once gameMode is set, only a toast is shown instead of the dialog.
		if (isNetworkGame || gameMode!=-1) {
			showToast(platform.getContext().getString(R.string.gpg_invite));
			return;
		}

		final AlertDialog.Builder builder = new AlertDialog.Builder(platform.getContext());
		builder.setCancelable(true).setMessage(
				platform.getContext().getString(R.string.gpg_invite))
				.setPositiveButton(platform.getContext().getString(R.string.gpg_invite_see),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog, final int which)
							{
								requestExit();
							}
						})
				.setNegativeButton(platform.getContext().getString(R.string.gpg_invite_later),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog, final int which)
							{
								dialog.cancel();
							}
						})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(final DialogInterface dialog)
					{
					}
				});

		final AlertDialog alert = builder.create();
		alert.show();
	}

	public String getStatusMessage() { return pendingCardMessage; }

	public boolean setFlagOnePath(String path)
	{
		if (!currentFlagOne.equalsIgnoreCase(path)) {
			if (!platform.getAssetManager().loadBitmap(flag1Material.model.materials.get(0).texture, "flags/" + path + ".png"))
			{
				return false;
			}
			// The name is stored only after the bitmap loads. A failed load keeps the previous
			// flag and returns false, which reset answers by loading "flag_unk".
			currentFlagOne = path;
		}
		return true;
	}

	public int getMatchStep() { return roundCount2; }

	public boolean setAvatarPath(final String path)
	{
		if (!currentAvatarFile.equalsIgnoreCase(path)) {
			currentAvatarFile = path;
			platform.getAssetManager().loadBitmap(currentCard.model.materials.get(0).texture, path);
		}
		return true;
	}

	public int getPointsA() { return cardCount; }

	public boolean setFlagTwoPath(String path)
	{
		if (!bottomPlayerName.equalsIgnoreCase(path)) {
			if (!platform.getAssetManager().loadBitmap(flag2Material.model.materials.get(0).texture, "flags/" + path + ".png"))
			{
				return false;
			}
			// Same rule as setFlagOnePath: the name changes only on a successful load.
			bottomPlayerName = path;
		}
		return true;
	}

	public int getTrickSize() { return deck.getCards().size(); }

	public GameConfig getHandHolder() { return statistics; }

	public boolean isRematchReady() { return resultShown; }

	public boolean hasActivePlayer() { return gameData != null; }

	public boolean isChatPending() { return chatPending; }

	public boolean isLastRound() { return targetScore == 31; }

	public boolean isDealerSeat() { return dealtFirst; }

	public boolean isPenalty() { return autoPlay; }

	public boolean isGameModeActive() { return gameMode != -1 && !isNetworkGame && !isOnlineGame; }

	@Override
	public void sendMove(String move)
	{
		// "L" requests an exit unless results are being shown; every other move is ignored.
		if (move.equalsIgnoreCase("L")) {
			if (!resultShowing)
				exitRequested=true;
		}
	}

	@Override
	public void onMessageReceived(String message)
	{
		lastMessage = message;
		// Prefixes are matched with contains, not startsWith, and checked in this order, so a
		// message holding both "DECK^" and "CARD^" is treated as a deck. replace strips every
		// occurrence of the prefix, not just the first.
		if (message.contains("DECK^")) {
			String deckData = lastMessage.replace("DECK^", "");
			deck.load(deckData);
			resetCardPositions();
			lastMessage = "";
			deckReceived = true;
		} else if (lastMessage.contains("CARD^")) {
			sendCardMessage(lastMessage.replace("CARD^", ""));
			lastMessage = "";
		} else if (lastMessage.contains("REMATCH^")) {
			rematchRequested = true;
		} else if (lastMessage.contains("EXIT^")) {
			exitRequested = true;
		} else if (lastMessage.contains("LEAVE^")) {
			leaveRequested = true;
		}
	}
}
