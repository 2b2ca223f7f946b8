package app.jaldavan.game;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

import net.drkappa.game.jaldavan.R;
import net.drkappa.game.jaldavan.Jaldavan;
import net.drkappa.tyche.ui.elements.TCUIBaseText;

import app.engine.assets.AssetLoader;
import app.engine.assets.TextureFile;
import app.engine.assets.TextureSource;
import app.engine.camera.PerspectiveCamera;
import app.engine.core.Engine;
import app.engine.geometry.Region;
import app.engine.model.Model;
import app.engine.overlay.OverlayRenderer;
import app.engine.scene.elements.Group;
import app.engine.sprite.Sprite;
import app.engine.sprite.SpriteFactory;
import app.engine.state.Action;
import app.engine.state.Scene;
import app.engine.ui.UiElement;
import app.jaldavan.game.effects.FadeState;
import app.jaldavan.game.effects.Transition;

public class Game extends BaseScreen {
	
	public float scaleX;
	public float scaleY;
	public int deckIndex;
	public String currentAvatarPath;
	public String selectedSkin;
	public String currentAvatarFile;
	public boolean active;
	public String leftPlayerTitle;
	
	public PerspectiveCamera camera2 = null;
	public CardView baseCardView = null;
	public Region cardRegion = null;
	public Region matRegion = null;
	public Region backRegion = null;

	public ArrayList<Sprite> handCards = null;
	public Model tableModel = null;
	
	public Sprite cpuPlayer = null;
	public Sprite currentCard = null;
	public Sprite backSprite = null;
	public Sprite menuSprite = null;
	
	public float deltaSeconds = 0.0f; 
	public long startTime = 0L;
	
	public UiElement actionButton = null;
	public ArrayList<UiElement> buttons = null;
	public Group resultGroup = null;
	public Group dealtCardGroup = null;
	
	public boolean fadingOut = false;
	public boolean deckLoaded = false;
	public int transitionState = -1;
	
	public int gameMode = -1;
	public boolean isNetworkGame = false, isOnlineGame = false;
	
	public int screenWidth = 0;
	public int screenHeight = 0;
	
	public ArrayList<Card> deckCards = null;
	public ArrayList<Card> tableCards = null;
	
	public int selectedIndex = -1;
	
	public GameConfig statistics = null;
	
	public Sprite markerSprite = null;
	
	public int cardCount = 0;
	public int roundCount = 0;
	public boolean resultShown = false;
	
	public String cardSoundName = "Card", clapSound = "Clap", booSound = "Boo", applauseSound = "Applause";
	public String clickSound = "Click";
	
	public int[] trickCounts = { 0, 0, 0, 0, 0 };
	
	// card positions
	public float cardXPositions[] = { 0, 0, 0, 0, 0 }, cardHalfWidth = 0;
	
	public boolean deckRequested = false;
	public boolean deckReady = false;
	public boolean exitRequested = false;
	public boolean leaveRequested = false;
	
	public boolean isBlocked = false;

	public boolean dialogOpen = false;
	public boolean dialogRequested = false;
	
	public boolean inputLocked = false;
	public boolean endOfGameMode = false;
	public boolean resultShowing = false;
	
	public float tableHeight = 160.0f;
	
	
	public class DealLeftAction extends Action {
		public boolean firstPass = true;
	
		@Override
		public boolean update(float delta) {
			if (isDone())
				return true;
			
			Card card = trickCards.get(0);
			
			if (firstPass) {
				engine.getSounds().play(cardSoundName);
				
				// Only cards dealt while player 1 has the turn are turned face up.
				if (currentPlayer == 1)
					card.showFace(); // make card visible
				
				card.setDepth(6.0f);
				
				card.moveTo( new Vector2( Layout.dealX[0], 120.0f) );
				card.setDepth( 2.0f );
				
				firstPass = false;
			} else {
				if (!card.getMotion().isActive()) {
					setDone(true);
					
					currentPlayer = 1 - currentPlayer;
				}
			}
			
			return true;
		}
		
		@Override
		public Action getNext() {
			return nextActions.size() != 0 ? nextActions.get(0) : null;
		}
	
		@Override
		public void reset() {
			firstPass = true;
			setDone(false);
		}

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			return true;
		}
	}
	
	public class DealAnimationB extends Action {
		public boolean firstPass = true;
	
		@Override
		public boolean update(float delta) {
			if (isDone())
				return true;
			
			Card card = trickCards.get( 1 );
			
			if (firstPass) {
				engine.getSounds().play( cardSoundName );
				
				if (currentPlayer == 1) {
					card.showFace(); // make card visible
				}
	
				card.moveTo( new Vector2( Layout.dealX[1], 120.0f) );
				firstPass = false;
			} else {
				if (!card.getMotion().isActive()) {
					card.setDepth(3.0f);
					
					setDone(true);
					
					currentPlayer = 1 - currentPlayer;
				}
			}
			
			return true;
		}
		
		@Override
		public Action getNext() {
			return nextActions.size() != 0 ? nextActions.get(0) : null;
		}
	
		@Override
		public void reset() {
			firstPass = true;
			setDone(false);
		}

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			return true;
		}
	}
	
	public class DealAction extends Action {
		public boolean firstPass = true;
		
		@Override
		public boolean update(float delta) {
			if (isDone())
				return true;
			
			Card card = trickCards.get(0);
			
			if (firstPass) {
				engine.getSounds().play(cardSoundName);
				
				if (currentPlayer == 1) {
					card.showFace(); // make card visible
				}
				
				card.moveTo( new Vector2( Layout.dealX[0] ,120.0f) );
				firstPass = false;
			} else {
				if (!card.getMotion().isActive()) {
					card.setDepth(2.0f);
					
					setDone( true );
					
					currentPlayer = 1 - currentPlayer;
				}
			}
			
			return true;
		}
		
		@Override
		public Action getNext() {
			return nextActions.size() != 0 ? nextActions.get(0) : null;
		}
		
		@Override
		public void reset() {
			firstPass = true;
			setDone(false);
		}

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			return true;
		}
	}
	
	public boolean drawPlayerMarker(int playerIdx) {
		float[] ratios = Layout.ratios;
		if (ratios[deckIndex] != ratios[currentPlayerSeat().deckIndex]) {
			OverlayRenderer overlay = engine.getOverlay();
			// With no active player the quad is 9 / 1.5 = 6 units wide. The marker is drawn only
			// when the two decks' ratios differ.
			float playerRatio = 1.5f;
			if (hasActivePlayer()) {
				Settings seat = currentPlayerSeat();
				playerRatio = Layout.ratios[seat.deckIndex];
			}
			
			overlay.drawQuad(new Vector2(0, 0), new Vector2(9.0f / playerRatio, 9.0f), new Vector2(1, 1), "VT", tableModel, true);
		}
		
		return true;
	}

	public boolean isBetterCard(String skinDir) {
		// reload the menu texture only when the skin changes
		if (!leftPlayerTitle.equalsIgnoreCase(skinDir)) {
			leftPlayerTitle = skinDir;
			
			engine.getAssetLoader().loadTexture(menuSprite.material.textures.get(0).name, skinDir);
		}
		
		return true;
	}
	
	@Override
	public void onPause() {
		BaseScreen.appPaused = true;
		
		// a network game running in this scene is shown as disconnected
		if ((isNetworkGame || isOnlineGame) && engine.getSceneManager().getCurrentScene() == this) {
			exitRequested = true;
		}
	}
	
	public Card wrapCardView(CardView view) {
		Card card = new Card();
		card.setView(view);
		
		return card;
	}

	public void setSeatIndex(int idx) {
		ResultDialog dialog = new ResultDialog(engine.getContext());
		
		dialog.setAchievement( idx );
		dialog.setTitle(engine.getContext().getString(R.string.achie_earned));
		dialog.setOnDismissListener(achievementDismissListener);
		dialog.show();
	}
		
	public void layoutCards(float sizeX) {
			// Pile 1 sits 25.5 units right of pile 0, and pile 0 sits 25.5 units above pile 1.
			Layout.pileX[0] = 170.0f;
			Layout.pileX[1] = (float) (170.0f + 25.5);
			
			Layout.pileY[1] = 32.0f;
			Layout.pileY[0] = (float) (32.0f + 25.5);
			
			// the spacing between hand cards is equal
			float spacing = (90.0f - 2.0f * sizeX * 5.0f) / 6.0f;
			float trickX = sizeX + spacing;
					
			for (int i = 0; i < 5; i++) {
				cardXPositions[i] = trickX;
				trickX += sizeX + sizeX + spacing;
				
				Layout.handX[i] = cardXPositions[i];
			}
			
			// Centres in cardXPositions are spaced with this half width, so both must come from
			// the same sizeX.
			cardHalfWidth = sizeX;
	}
	
	public CardView cloneCard(CardView card) {
		CardView cardCopy = new CardView();
		cardCopy.setMesh(card.getMesh());
		cardCopy.setTransform(card.getTransform().copy());
		
		return cardCopy;
	}
	
	// depth of a card: rises by 0.6 every five cards and by 0.1 within them
	public float getCardX(int trickIdx) {
		return (2 + (trickIdx/5) * 0.6f) + ((trickIdx % 5) * 0.1f);
	}
	
	public CardView createCardFor(Model model, Sprite sprite) {
		CardView card = new CardView();
		engine.getModelLoader().build(card, model, sprite);
		
		return card;
	}
	
	public Card createCardView(CardView view) {
		Card card = new Card();
		card.setView(view);
		
		return card;
	}

	// the three cards of each suit used to show a meld
	public boolean dealTrick(Sprite materialSprite) {
		CardView baseView = createCardForDeck(tableModel = createTableModel(), materialSprite);
		
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 3; j++) {
				CardView cardObj = copyCard(baseView);
				
				cardObj.setSprite( handCards.get(i * 10 + j) );
				cardObj.getTransform().position[0] = i * 2 + 11;
				cardObj.getTransform().position[1] = 80;
				cardObj.getTransform().position[2] = 2 + 0.1f * i;
				
				Card card = createCardView(cardObj);
				card.setCard(i, j);
				
				tableCards.add( card );
			}
		}

		return true;
	}

	@Override
	public boolean onEnter(Engine gameEngine) {
		transition = new Transition();
		super.onEnter(gameEngine);
		
		// load resources
		loadAssets();
		
		((Jaldavan) engine.getContext()).onGameStart();
			
		startTime = System.currentTimeMillis();
		
		engine.getWidth();
		engine.getHeight();
		
		// table height in scene units: ten times the height/width ratio (scaled by 9), kept between 150 and 160
		float ratio = (float) engine.getHeight() * 9 / (float) engine.getWidth();
		if (ratio<15) ratio=15;
		
		tableHeight = 10 * (ratio>16 ? 16 : ratio); 
		tableHeight = (float) Math.floor( tableHeight );
		
		camera2 = new PerspectiveCamera(90, (int) tableHeight);
		camera2.setViewport(90, tableHeight);
		
		// Center the camera vertically.
		camera2.position.set(45, 160 - (tableHeight / 2), 30);
		camera2.far = 100;
		
		screenWidth = engine.getWidth();
		screenHeight = engine.getHeight();
		
		scaleX = screenWidth; scaleY = screenHeight;
		// Pixels per scene unit, horizontally over 90 units and vertically over tableHeight.
		scaleX /= 90; scaleY /= tableHeight;
		
		camera2.update( true );
		
		gameMode = -1;
		isOnlineGame = isNetworkGame = false;

		cardCount = 0;
		resultShown = false;
		roundCount = 0;
		
		// Touches map onto the 90 by 160 scene area, the same width and top as the camera.
		engine.getTouchMapper().setArea(90.0f, 160.0f, 900.0f, 1600.0f);
		
		sceneModel = engine.getModelLoader().load("BriscolaScene");
		
		// load sounds
		engine.getSounds().load(cardSoundName, R.raw.cardsnd2);
		engine.getSounds().load(clapSound, R.raw.clap);
		engine.getSounds().load(booSound, R.raw.boo);
		engine.getSounds().load(applauseSound, R.raw.applause);
		
		loaded = true;
		
		return true;
	}

	public Sprite createSprite(String name, String spriteFile) {
		// cache file name
		currentAvatarFile = spriteFile;
			
		AssetLoader assets = engine.getAssetLoader();
		SpriteFactory spriteFactory = engine.getSpriteFactory();
		
		TextureFile textureFile = assets.loadTexture(name + "Tex", spriteFile);
		TextureSource spriteTexture = new TextureSource(textureFile, 0);
		
		return spriteFactory.create(name, cardRegion, spriteTexture);
	}

	public void onCardTouched(int trickIdx, int countT) {
		// trickIdx must be 0 to 4, the size of trickCounts.
		trickCounts[trickIdx] = countT;
	}

	@Override
	public boolean draw(GL10 gl) {
		if (dialogRequested) {
			((Activity) engine.getContext()).runOnUiThread(new Runnable(){
				 @Override
				 public void run() {
					 showResultDialog();
				 }
			});
			
			dialogRequested = false;
		}
		
		// The deck counts as loaded only once it was both requested and reported ready; both flags
		// are then cleared for the next request.
		if (deckRequested && deckReady) {
			deckRequested = false;
			deckReady = false;
			deckLoaded = true;
		}
		
		// A leave shows the win text and an exit the disconnect text. Both flags are cleared
		// before resetRound so this block runs once per request.
		if (exitRequested || leaveRequested) {
			TCUIBaseText textButton = (TCUIBaseText) buttons.get(1);
			String separator = engine.getContext().getString(R.string.menu_eg_disc);
			
			textButton.setText(leaveRequested ? engine.getContext().getString(R.string.menu_eg_won) : separator);

			((TCUIBaseText) buttons.get(2)).setText("");
			
			actionButton.setVisible(false);
			((TCUIBaseText) buttons.get(7)).setText("");
			
			// disable buttons
			buttons.get(3).setVisible(false);
			buttons.get(4).setVisible(false);
			
			dealtCardGroup.setVisible( true );
			
			resultShowing = true;

			// update statistics
			if (leaveRequested) {
				if (isNetworkGame || isOnlineGame) {
					statistics.onlineGamesPlayed += 1;
					statistics.onlineGamesWon += 1;
					statistics.onlinePointsScored += 11;
					statistics.onlineTotalPoints += 11;
				} else {
					statistics.gamesPlayed += 1;
					statistics.gamesWon += 1;
					statistics.pointsScored += 11;
				}
			}
			
			leaveRequested = false;
			exitRequested = false;
			
			resetRound();
		}
		
		tick();
		
		// convert to seconds
		float elapsed = frameMillis;
		deltaSeconds = elapsed / 1000.0f;
		
		// While a dialog is open or the game has ended, the scene is still drawn, but fades,
		// actions and card motion are paused.
		if (dialogOpen) {
			super.draw( gl );
			return true;
		}
		
		if (ended) { 
			super.draw( gl );
			return true; 
		}
		
		// increase alpha channel (fade in)
		if (!fadingOut) {
			// The fade lasts 0.75 s: a 16 ms frame adds 16 / 1000 / 0.75 = 0.021 to alpha. The
			// value is clamped at 1.
			float alpha = FadeState.alpha;
			if (alpha < 1 && (FadeState.alpha = alpha + elapsed / 1000.0f / 0.75f) >= 1)
				FadeState.alpha = 1;
		}
		
		// decrease alpha channel (fade out)
		if (fadingOut) {
			float alpha = FadeState.alpha;
			// When alpha reaches 0, sceneDone and transitionState 0 are the condition nextScene
			// waits for before it leaves the scene.
			if (alpha > 0 && (FadeState.alpha = alpha - frameMillis / 1000.0f / 0.75f) <= 0) {
				FadeState.alpha = 0;
				transitionState = 0;
				sceneDone = true;
				
				// reenable buttons
				buttons.get(3).setVisible( true );
				buttons.get(4).setVisible( true );
			}
		}
		
		// when the running action is done, move on to the next one
		if (currentAction.isDone()) {
			currentAction = currentAction.getNext();
			currentAction.reset();
		}
		
		if (currentAction != null)
			currentAction.update(deltaSeconds);
			
		for (int idx = 0; idx < deckCards.size(); idx++)
			deckCards.get(idx).update(deltaSeconds);

		super.draw( gl );
		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The checks run in this order. Returning false while the game has ended, a dialog is open
		// or input is blocked leaves the back key to the system. While a result is showing, the
		// key is swallowed.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if (ended) { return false; }
			
			if (dialogOpen) { return false; }
		
			if (isBlocked) { return false; }
			
			if (resultShowing) {
				return true;
			}

			// When input is locked, a back press only unlocks it.
			if (inputLocked) {
				inputLocked = false;

				engine.getSounds().play(clickSound); 
				return true; 
			}
			
			if (endOfGameMode) {
				// fade out
				fadingOut = true; transitionState = 0;
				
				engine.getTouchMapper().reset();
				
				resetRound();
				
				// play button sound
				engine.getSounds().play(clickSound); 
				
				return true;
			}
			
			engine.getSounds().play(clickSound);
			requestExit();

			return true;
		}
		
		return false;
	}
	
	public CardView copyCard(CardView card) {
		// create a copy of this card
		CardView cardCopy = new CardView();
		cardCopy.setMesh(card.getMesh());
		cardCopy.setTransform(card.getTransform().copy());
		
		return cardCopy;
	}

	public CardView createCardForDeck(Model model, Sprite sprite) {
		CardView card = new CardView();
		engine.getModelLoader().build(card, model, sprite);
		
		return card;
	}
	
	public boolean showResult(Meld m, int idx) {
		// reset table
		resultGroup.clear();
		
		// 1. Results Header
		final TCUIBaseText menuHeader = (TCUIBaseText) resultTexts.get(0);
		
		menuHeader.setText(idx == 0 ? engine.getContext().getString(R.string.game_result_me) : engine.getContext().getString(R.string.game_result_opponent_full));
		menuHeader.setColor(1.0f, 0.2f, 0.2f);
		menuHeader.layout( engine );
		
		final TCUIBaseText menuDesc = (TCUIBaseText) resultTexts.get( 1 );
		
		// Indices follow the dealTrick layout suit * 3 + rank - 1: type 4 shows rank 3, 2 and 1 of
		// one suit, while types 3, 1 and 0 show the rank 3, 2 or 1 card of all four suits.
		if (m.type == 4) {
			resultGroup.add(tableCards.get(2 + (m.suit * 3)));
			resultGroup.add(tableCards.get(1 + (m.suit * 3)));
			resultGroup.add(tableCards.get((m.suit * 3)));
			
			menuDesc.setText(engine.getContext().getString(R.string.game_result_neapolitan));
		}
		
		if (m.type == 3) {
			resultGroup.add(tableCards.get(2));
			resultGroup.add(tableCards.get(5));
			resultGroup.add(tableCards.get(8));
			resultGroup.add(tableCards.get(11));
			
			if (m.points == 3)
				resultGroup.highlight(m.suit);
			
			menuDesc.setText(engine.getContext().getString(R.string.game_result_bgthree));
		}
			
		if (m.type == 1) {
			menuDesc.setText(engine.getContext().getString(R.string.game_result_bgtwo));
			
			resultGroup.add(tableCards.get(1));
			resultGroup.add(tableCards.get(4));
			resultGroup.add(tableCards.get(7));
			resultGroup.add(tableCards.get(10));
			
			if (m.points == 3)
				resultGroup.highlight(m.suit);
		}
		
		if (m.type == 0) {
			menuDesc.setText(engine.getContext().getString(R.string.game_result_bgace));
			
			resultGroup.add(tableCards.get(0));
			resultGroup.add(tableCards.get(3));
			resultGroup.add(tableCards.get(6));
			resultGroup.add(tableCards.get(9));
			
			if (m.points == 3)
				resultGroup.highlight(m.suit);
		}
		
		menuDesc.layout( engine );
		
		// 3. Result Text: Current Score
		final TCUIBaseText menuPast = (TCUIBaseText) resultTexts.get(2);
		
		menuPast.setText(engine.getContext().getString(R.string.game_result_points) + ": " + Integer.toString( m.points ));
		menuPast.layout( engine );
		
		showResultPanel();
		
		return true;
	}
	
	public boolean loadCardTextures(String basePath) {
		currentAvatarPath = basePath;
		
		AssetLoader assets = engine.getAssetLoader();
		SpriteFactory spriteFactory = engine.getSpriteFactory();
		
		char[] suits = new char[] { 'c', 'q', 'f', 'p' };
		
		// one sprite per card, named by suit letter and rank 1-10
		for (int suitIdx = 0; suitIdx < 4; suitIdx++) {
			for (int valueIdx = 0; valueIdx < 10; valueIdx++) {
		
				String card1FileName = String.valueOf(suits[suitIdx]) + String.valueOf(1 + valueIdx);
				String card1MeshName = "Mat" + card1FileName;

				TextureFile textureFile = assets.load(basePath + card1FileName + ".pkm");
				TextureSource cardTexture = new TextureSource(textureFile, 0);
					
				Sprite cardSprite = spriteFactory.createMasked(card1MeshName, matRegion, cardTexture, maskTexture);
				handCards.add(cardSprite);
			}
		}
			
		return true;
	}

	// all forty cards of the deck
	public boolean dealHand(Sprite materialSprite) {
		CardView baseView = createCardFor(deckModel = createDeckModel(), materialSprite);
		
		for (int i = 0; i < 40; i++) {
			CardView cardObj = cloneCard(baseView);
			
			cardObj.setSprite(handCards.get(i));
			cardObj.getTransform().position[0] = i * 2 + 11;
			cardObj.getTransform().position[1] = 80;
			cardObj.getTransform().position[2] = 2 + 0.1f * i;
			
			Card card = wrapCardView(cardObj);
			card.setCard(i / 10, i % 10);
			
			deckCards.add(card);
		}

		return true;
	}

	public Sprite loadSprite(String name, String spriteFile) {
		// cache file name
		leftPlayerTitle = spriteFile;
			
		AssetLoader assets = engine.getAssetLoader();
		SpriteFactory spriteFactory = engine.getSpriteFactory();
		
		TextureFile textureFile = assets.loadTexture(name + "Tex", spriteFile);
		TextureSource spriteTexture = new TextureSource(textureFile, 0);
		
		return spriteFactory.create(name, cardRegion, spriteTexture);
	}

	@Override
	public Scene nextScene(final HashMap<String, Scene> map) {
		// Returning null keeps the current scene until the fade-out has finished.
		if (sceneDone && (transitionState == 0)) {
			engine.getTouchMapper().reset();
			
			Scene sceneResult = map.get("BriscolaMain");
			if (sceneResult != null) {
				engine.getTouchMapper().reset();
			}
			
			// update state
			resultShowing = false;
			
			returnToMenu();
			
			return sceneResult;
		}
		
		return null;
	}
	
	@Override
	public boolean onResize(int width, int height) {
		float ratio = height * 9 / (float) width;
		if (ratio < 15) ratio = 15;
		
		tableHeight = 10 * (ratio > 16 ? 16 : ratio);
		tableHeight = (float) Math.floor(tableHeight);
		
		camera2 = new PerspectiveCamera(90, (int) tableHeight);
		if (sceneLayer != null)
			sceneLayer.setCamera(camera2);
		
		camera2.position.set(45, 80, 30);
		camera2.far = 100;
		
		camera2.setViewport(90, tableHeight);
		
		// Center the camera vertically.
		camera2.position.set(45, 160 - (tableHeight / 2), 30);
		camera2.far = 100;
		camera2.update(true);
		
		camera2.far = 100;
		
		screenWidth = width;	     
		screenHeight = height;
		
		scaleX = screenWidth; scaleY = screenHeight;
		scaleX /= 90; scaleY /= tableHeight;
		
		return true;
	}

	public void onUnload() {}
}
