package app.jaldavan.game;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.math.Vector2;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;

import app.engine.camera.Camera2D;
import app.engine.region.TextureRegion;
import app.engine.scene.DealerPanel;
import app.engine.task.Task;
import app.engine.texture.Texture;
import app.engine.ui.TextureElement;
import app.engine.widget.ListItem;
import app.engine.widget.list.ListModel;
import app.engine.widget.list.ScrollList;
import app.engine.wrapper.RawWrapper2D;
import app.jaldavan.game.deck.DeckView;
import app.ai.strategy.CardStrategy;
import java.util.ArrayList;
import net.drkappa.game.jaldavan.R;
import net.drkappa.game.jaldavan.JaldavanApp;
import net.drkappa.tyche.ui.elements.TCUIBaseText;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.widget.Toast;
import app.ai.strategy.BalancedStrategy;
import app.ai.strategy.BonusStrategy;
import app.ai.strategy.EvenStrategy;
import app.ai.strategy.GreedyStrategy;
import app.ai.strategy.QueueStrategy;
import app.ai.strategy.RandomStrategy;
import app.ai.strategy.SimpleStrategy;
import app.engine.core.Screen;
import app.engine.gl.ClearColor;
import app.engine.gl.CullMode;
import app.engine.gl.DepthTest;
import app.engine.gl.StateCommand;
import app.engine.host.Assets;
import app.engine.host.GameHost;
import app.engine.scene.node.SceneObject;
import app.engine.tween.Tween;
import app.engine.ui.ElementNode;
import app.jaldavan.game.board.Board;
import app.jaldavan.game.effects.FadeState;
import app.jaldavan.game.effects.Transition;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.games.multiplayer.Invitation;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import javax.microedition.khronos.opengles.GL10;
import net.drkappa.game.jaldavan.Jaldavan;
import net.drkappa.tyche.network.TCBaseNetworkMessage;
import net.drkappa.tyche.ui.elements.TCUIButton;
import net.drkappa.tyche.ui.elements.TCUIImage;

public class Game extends BaseScreen {

    /** Horizontal scale from screen pixels to table units. */
    public float pointerX;
    /** Vertical scale from screen pixels to table units. */
    public float pointerY;
    /**
     * Node that carries the camera into the scene. Both touch converters read its view position y
     * to undo camera placement. It is created in onLoad, and reset and onResize hand it each new
     * camera once it exists.
     */
    public ScrollList scrollList;
    /**
     * onEnter, onLoad, reset and onResize each replace this with a fresh camera 90 wide and
     * viewHeight tall. The constructor's 90 by 160 camera only fills the field until then.
     */
    public Camera2D camera = null;
    /**
     * Filled in onEnter from the "BriscolaScene" asset.
     */
    public DealerPanel sceneModel = null;
    public CardView cardAnchor = null;
    /**
     * The four shader fields are built in onLoad before any material, because every
     * material-creating assets.create call names one of them. They are the plain textured shader,
     * the card shader that takes alpha from the mask texture's red channel, the UI shader that
     * discards nearly transparent pixels, and the tinted shader used for the dialog texts.
     */
    public Texture plainShader = null;
    public Texture maskShader = null;
    public Texture uiShader = null;
    public Texture tintShader = null;
    /**
     * The 40 card face materials, in the order loadCardTextures adds them: suit by suit in c, q,
     * f, p order, ranks 1 to 10. Entry suit * 10 + rank - 1 is therefore one card, and
     * createDeckCards, createMeldCards and setCardAtlasPath all index it that way.
     */
    public ArrayList<TextureRegion> cardMaterials = null;
    /**
     * Quad built by createDeckModel for the base view that every deck card view is cloned from.
     * resizeDeckModel resizes it when the card type's aspect ratio changes.
     */
    public DealerPanel deckCardModel = null;
    /**
     * Quad built by createMeldCardModel for the twelve meld preview cards; setCardType resizes it.
     */
    public DealerPanel meldCardModel = null;
    /**
     * Card back material, masked like the faces. setCardBackPath loads new back images into its
     * first texture.
     */
    public TextureRegion cardBackMaterial = null;
    public TextureRegion tableMaterial = null;
    public TextureRegion playerFlagMaterial = null;
    public TextureRegion playerAvatarMaterial = null;
    public TextureRegion opponentFlagMaterial = null;
    public TextureRegion opponentAvatarMaterial = null;
    /**
     * Mask loaded from base/mask.pkm in onLoad and passed as the second texture of every masked
     * material. The card shader takes alpha from its red channel.
     */
    public RawWrapper2D maskTexture = null;
    public float elapsedTime = 0.0f;
    public float timer = 0.0f;
    public long startTime = 0L;
    public long seed = 0L;
    /** Deck of cards for this hand. */
    public DeckView deck = null;
    /**
     * Coin image on the game-end panel beside the points line. It is hidden while a rematch reply
     * is awaited or a disconnection is shown, and shown again when a game ends.
     */
    public TextureElement coinSprite = null;
    /**
     * Table labels: [1] the opponent's score (opponentScore), [3] the player's score (playerScore),
     * [4] the stock image, [5] the stock count.
     */
    public ArrayList<TextureElement> tableLabels = null;
    /** Turn indicator buttons, one per player. */
    public ArrayList<TextureElement> turnButtons = null;
    /**
     * Elements of the game-end panel, loaded into gameEndGroup. Indexes in use: 1 result text, 2
     * score as "a-b", 3 new-game hit area, 4 rematch label, 5 exit hit area, 6 exit label, 7
     * points total. onLoad registers 1, 2, 4, 6 and 7 with the assets and reset removes the same
     * five.
     */
    public ArrayList<TextureElement> buttons = null;
    /**
     * Panel holding the round score table; its visibility follows roundTableShown.
     */
    public ListModel roundTableGroup = null;
    /**
     * Texts of the round score table: 0 to 8 are row captions, 9 to 24 the player and opponent
     * values in pairs with the player first, 25 the close hit area, 26 the OK caption, and 27 and
     * 28 the column headings.
     */
    public ArrayList<TextureElement> roundTableTexts = null;
    public ListModel meldDialogGroup = null;
    /**
     * Cards shown in the meld dialog. showMeld clears and refills it from meldCardPool, and
     * layoutMeldCards places them.
     */
    public ListModel meldCards = null;
    /** Meld dialog UI components: [3] cancel area, [4] "OK" text. */
    public ArrayList<TextureElement> meldTexts = null;
    /**
     * Game-end panel. draw also reuses it to announce a disconnection or a departed opponent.
     */
    public ListModel gameEndGroup = null;
    /**
     * While true, draw lowers FadeState.alpha. When alpha reaches 0, draw sets sceneDone and
     * transitionState 0, which nextScene needs before it returns the main screen.
     */
    public boolean fadingOut = false;
    /**
     * Tells RoundScoringAction to leave the end-of-game panel and start a new game. A local
     * new-game touch sets it at once; in other games draw sets it only after a rematch request has
     * been both sent and received.
     */
    public boolean newGameReady = false;
    /**
     * -1 while playing. It is set to 0 whenever a fade-out toward the main screen begins, and
     * nextScene switches only when it is 0 and sceneDone is also set.
     */
    public int transitionState = -1;
    /**
     * Active game mode. A value of -1, with both network flags false, marks a local game against
     * the computer.
     */
    public int gameMode = -1;
    /**
     * Copied from settings.networkGame and settings.onlineGame by the deal tasks. Together with
     * gameMode they decide how sendCommand routes a message and which statistics a result is
     * counted in.
     */
    public boolean isNetworkGame = false;
    public boolean isOnlineGame = false;
    public int roundCount = 0;
    /**
     * The avatar and flag names here are compared with equalsIgnoreCase by their setters, so
     * onLoad must store them before reset calls those setters.
     */
    public String flag2GlowTexture, endGameMessage,
            yourName, opponentAvatarFile, leftPlayerAvatar, opponentFlagName, playerAvatarFile;
    /**
     * targetScore is the total that ends a game: 21 without player settings, settings.gamesToWin
     * otherwise, and 5 in any local multiplayer, network or online game.
     */
    public int screenWidth, screenHeight = 0, activeSeats = 1, playerCount = 1, targetScore = 21;
    /**
     * Turns on meld search and declaration in HumanTurnTask and adds the kind counts and meld
     * values into round scoring. Without it the score table shows "X" for those rows.
     */
    public boolean accusaEnabled = false;
    /**
     * When set, the human hand is kept sorted: the deal and every draw put the new card at its
     * sorted slot and shift the other cards.
     */
    public boolean autoMove = false;
    /**
     * Current turn: 0 = local player, 1 = opponent. Always 0 or 1 and toggled with
     * 1 - currentPlayer. Each card task flips it once, so after both trick cards it is back on the
     * player who led.
     */
    public int currentPlayer = 0;
    /**
     * Player who started the previous round. -1 means no deal has started yet; after that it
     * alternates so the other player starts the next deal.
     */
    public int lastStarter = -1;
    /** Cards of the current trick, in play order. */
    public ArrayList<Card> trickCards;
    /**
     * Seat 0 is the local player and seat 1 the opponent. The list is empty between rounds;
     * HumanTurnTask fills it and deals the hands on its first update, and RoundScoringAction
     * clears it again.
     */
    public ArrayList<Round> players = null;
    /**
     * All 40 card objects, created once by createDeckCards. Each new round hands this list back to
     * deck through setCards before deck.reset.
     */
    public ArrayList<Card> deckCards = null;
    /**
     * Twelve preview cards, three per suit, stored at index suit * 3 + rank index; showMeld relies
     * on that layout.
     */
    public ArrayList<Card> meldCardPool = null;
    /**
     * Suit of the first card of the last compared trick, set by PairComparisonStep. HumanTurnTask
     * passes it to a new strategy as the favoured suit; before any trick has been compared it is
     * -1.
     */
    public int leadSuit = -1;
    /**
     * Result of the last comparison: 0 when the first trick card won, 1 when the second one did.
     */
    public int trickWinner = -1;
    /** Strategy driving the opponent. */
    public CardStrategy aiStrategy = null;
    /**
     * Persisted counters. loadStats reads them from the "stats" preferences, and saveStatistics
     * writes them back after each result, exit or departure.
     */
    public GameConfig statistics = null;
    public TextureRegion starMaterial = null;
    public TextureRegion coinMaterial = null;
    public TextureRegion labelMaterial = null;
    /**
     * Game totals carried across rounds. RoundScoringAction adds each round's points to them and
     * compares them with targetScore.
     */
    public int opponentScore = 0, playerScore = 0;
    /**
     * Set when both totals reach targetScore with equal values.
     */
    public boolean resultShown = false;
    /** Name of the sound played when a card moves. */
    public String cardSoundName = "Card";
    public String clapSound = "Clap";
    public String booSound = "Boo";
    public String applauseSound = "Applause";
    public String clickSound = "Click";
    /**
     * Five slots, cleared to -1 by resetTrickSlots and filled by onCardTouched.
     */
    public int trickCounts[] = {0, 0, 0, 0, 0};
    /**
     * Horizontal centres of the five hand columns in layout units, used both for hit-testing and
     * as slide targets; a slot's column is slot % 5.
     */
    public float cardXPositions[] = {0.0f, 0.0f, 0.0f, 0.0f, 0.0f};
    /** Half-width of a card for touch hit-testing. */
    public float cardHalfWidth = 0.0f;
    public boolean unreadMessages;
    public boolean dealDone = false;
    /**
     * Set by an incoming REMATCH^ message. draw starts a new game when this flag and
     * rematchPending are both set.
     */
    public boolean rematchReceived = false;
    /**
     * Raised by an EXIT^ message, by every disconnect callback, by a paused network game and by
     * sendMove("L"). draw then turns the game-end panel into a disconnection notice and clears the
     * flag.
     */
    public boolean exitRequested = false;
    /**
     * Raised by a LEAVE^ message. draw and showLeaveConfirm count it as a win for the local
     * player.
     */
    public boolean leaveRequested = false;
    /**
     * Together with pendingCardMessage, holds a CARD^ move that arrived while players was still
     * empty, before the opponent's strategy existed.
     */
    public boolean cardMessagePending = false;
    public String pendingCardMessage = "";
    /**
     * Sum of the points of the achievements collected at the end of a game. RoundScoringAction
     * adds it to the bonus statistics and to totalPoints.
     */
    public int achievementCount = 0;
    /**
     * Indexes of achievements that are both unlocked and changed. collectAchievements fills it,
     * and the achievements are shown one dialog at a time.
     */
    public ArrayList<Integer> achievementIndexes = null;
    /**
     * Position in achievementIndexes of the dialog on screen; -1 when no sequence is running.
     */
    public int achievementCursor = -1;

    /**
     * The Handler is created with the screen, so handleMessage runs on the Looper thread that
     * constructed Game. scheduleAchievementUpdate posts to it from RoundScoringAction, so the
     * dialog is built on that thread and not inside draw.
     */
    public Handler achievementHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The first pending index is handed on, but the list is not shortened here. Progress
            // is saved to "achi" either way; with the list empty it is also submitted.
            Achievements.getInstance().save(host.getPreferences("achi"));
            if (achievementIndexes.size() != 0) {
                // Shows the first queued achievement but leaves achievementCursor unchanged.
                int slotIndex = achievementIndexes.get(0).intValue();
                showAchievement(slotIndex);
            } else {
                Achievements.getInstance().submit();
            }
        }
    };
    /**
     * Chains the achievement dialogs. collectAchievements leaves the cursor at 0 while the handler
     * shows entry 0, so each dismissal shows the next entry. With indexes [4, 7], dismissing the
     * first dialog shows 7; dismissing that one clears the list and switches to the "achi" screen.
     */
    public DialogInterface.OnDismissListener achievementDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            achievementCursor = achievementCursor + 1;

            if (achievementCursor < achievementIndexes.size()) {
                int slotIndex = achievementIndexes.get(achievementCursor).intValue();
                showAchievement(slotIndex);

            } else {
                achievementCount = 0;
                achievementCursor = -1;
                achievementIndexes.clear();

                Globals.get().setNextScreen(host.getScreen("achi"));
                Globals.get().switchScreen();
            }
        }
    };
    /**
     * Sound-effect and music switches read from settings. pauseAudio and resumeAudio touch only
     * the enabled channels, and saveSoundPrefs stores both switches.
     */
    public boolean sfxEnabled = true, musicEnabled = true;
    /**
     * isBlocked is set while the rules dialog is open and dialogOpen while a confirm dialog is;
     * both make onTouch ignore touches, and dialogOpen also freezes the task chain in draw.
     * leaveConfirmPending asks the next draw to open showLeaveConfirm on the UI thread.
     * accusaForcedOff records that match rules switched accusa off.
     */
    public boolean isBlocked = false, dialogOpen = false, leaveConfirmPending = false, accusaForcedOff = false;
    /**
     * Points earned in the current game. They are shown on the game-end panel and reset when a new
     * game starts.
     */
    public int totalPoints = 0;
    /**
     * While true, onTouch does not pass touches to the running task; the back key clears it.
     */
    public boolean inputLocked = false;
    /**
     * True while the round score table is visible. In a local game, RoundScoringAction waits until
     * a touch on the close area clears it.
     */
    public boolean roundTableShown = false;
    /** True while a meld declaration dialog is shown. */
    public boolean meldDialogShown = false;
    /**
     * True while the game-end panel offers a new game or exit; onTouch and the back key then act
     * on the panel.
     */
    public boolean endOfGameMode = false;
    /**
     * True while the game-end panel reports a disconnection or departure. Touches then reach only
     * the exit area, and the back key is swallowed.
     */
    public boolean resultShowing = false;
    /**
     * Counted up by advanceTurn each time it takes its startNewRound branch.
     */
    public int interstitialsShown = 0;
    /**
     * Visible table height in units, always between 150 and 160, recomputed with every new camera.
     */
    public float viewHeight = 160.0f;
    /**
     * Set once a REMATCH^ request has been sent, so a second touch does not send another one.
     */
    public boolean rematchPending = false;

    public Game() {

        // Placeholder camera; onEnter, onLoad, reset and onResize replace it with one sized from
        // the screen.
        camera = new Camera2D(90, 160);
        camera.position.set(45.0f, 80.0f, 30.0f);
        camera.zoom = 100.0f;
        interstitialsShown = 0;

        achievementIndexes = new ArrayList();
        deckCards = new ArrayList();
        meldCardPool = new ArrayList();
        trickCards = new ArrayList();
        cardMaterials = new ArrayList();
        players = new ArrayList();

        deck = new DeckView();
        roundTableGroup = new ListModel();
        meldDialogGroup = new ListModel();
        meldCards = new ListModel();
        gameEndGroup = new ListModel();

        // Two HumanTurnTask instances are needed because the chain passes through a turn twice per
        // trick, once for the lead card and once for the reply, and each pass needs its own
        // successor.
        Task p1 = new HumanTurnTask();
        Task p2 = new HumanTurnTask();
        Task dl = new DealLeftAction();
        Task dr = new DealRightAction();
        Task pc = new PairComparisonStep();
        Task pe = new TurnEndAction();
        Task dd = new DealSequenceAction();
        Task rr = new RoundScoringAction();
        rootAction = new RevealTrickTask();

        // Trick loop: a turn; DealLeftAction moves trickCards[0] and passes the turn; a second
        // turn; DealRightAction moves trickCards[1] and passes the turn back; PairComparisonStep
        // decides the trick; TurnEndAction clears it away.
        p1.addNext(dl);

        dl.addNext(p2);
        p2.addNext(dr);
        dr.addNext(pc);

        pc.addNext(pe);
        // The order of TurnEndAction's successors matters. Its getNext takes index 0
        // (DealSequenceAction, the draw from the stock) while the stock has cards, index 1
        // (another turn) once the stock is empty and both hands still hold cards, and index 2
        // (RoundScoringAction) otherwise.
        pe.addNext(dd);

        pe.addNext(p1);
        pe.addNext(rr);
        dd.addNext(p1);
        // After scoring, the chain goes back to the deal. Every task wired here therefore has a
        // successor, and draw never gets null from getNext.
        rr.addNext(rootAction);
        rootAction.addNext(p1);
        // draw starts with RevealTrickTask, and reset points the chain back to it as well.
        currentAction = rootAction;
        statistics = new GameConfig();
    }

    public void resetTrickSlots() {

        // -1 marks an empty slot; onCardTouched later stores a count in each slot.
        for (int i = 0; i < 5; i++)
            trickCounts[i] = -1;
    }

    public void sendDeck() {
        // The receiving side handles DECK^ by calling deck.load and resetCardPositions and setting
        // deckReceived. RevealTrickTask on the non-hosting device waits for that flag.
        sendCommand(deck.serialize());
    }

    /**
     * Sends an analytics event with category "game", action "match" and label "begin", then calls
     * dispatchLocalHits so queued hits go out immediately. The host context must be an Activity
     * whose Application is JaldavanApp, or the casts throw. RevealTrickTask.getNext calls this
     * when the deal hands over to play.
     */
    public void sendMatchBeginEvent() {
        ((JaldavanApp) ((Activity) host.getContext()).getApplication()).getTracker(JaldavanApp.TrackerName.APP_TRACKER).send(new HitBuilders.EventBuilder().setCategory("game").setAction("match").setLabel("begin").build());
        GoogleAnalytics.getInstance(((Activity) host.getContext()).getApplication()).dispatchLocalHits();
    }

    /**
     * Same event with the label "stop". RoundScoringAction.getNext, showLeaveConfirm and
     * requestExit send it.
     */
    public void sendMatchStopEvent() {
        ((JaldavanApp) ((Activity) host.getContext()).getApplication()).getTracker(JaldavanApp.TrackerName.APP_TRACKER).send(new HitBuilders.EventBuilder().setCategory("game").setAction("match").setLabel("stop").build());
        GoogleAnalytics.getInstance(((Activity) host.getContext()).getApplication()).dispatchLocalHits();
    }

    public boolean updateResultTexts() {
        // roundTableTexts must hold at least 29 entries, and entries 0 to 8, 27 and 28 must be
        // TCUIBaseText or the casts fail.
        TCUIBaseText result = (TCUIBaseText) roundTableTexts.get(0);
        // These are the fixed captions of the round table. RoundScoringAction fills value cells 9
        // to 26 every round; reset and onLoad refresh the captions here.
        result.setText(host.getContext().getString(R.string.game_result_result));
        result.refresh(host);
        TCUIBaseText previous = (TCUIBaseText) roundTableTexts.get(1);
        previous.setText(host.getContext().getString(R.string.game_result_previous));
        previous.refresh(host);
        TCUIBaseText threes = (TCUIBaseText) roundTableTexts.get(2);
        threes.setText(host.getContext().getString(R.string.game_result_bgthree));
        threes.refresh(host);
        TCUIBaseText twos = (TCUIBaseText) roundTableTexts.get(3);
        twos.setText(host.getContext().getString(R.string.game_result_bgtwo));
        twos.refresh(host);
        TCUIBaseText aces = (TCUIBaseText) roundTableTexts.get(4);
        aces.setText(host.getContext().getString(R.string.game_result_bgace));
        aces.refresh(host);
        TCUIBaseText neapolitan = (TCUIBaseText) roundTableTexts.get(5);
        neapolitan.setText(host.getContext().getString(R.string.game_result_neapolitan));
        neapolitan.refresh(host);
        TCUIBaseText points = (TCUIBaseText) roundTableTexts.get(6);
        points.setText(host.getContext().getString(R.string.game_result_points));
        points.refresh(host);
        TCUIBaseText first = (TCUIBaseText) roundTableTexts.get(7);
        first.setText(host.getContext().getString(R.string.game_result_lasthand));
        first.refresh(host);
        TCUIBaseText total = (TCUIBaseText) roundTableTexts.get(8);
        total.setText(host.getContext().getString(R.string.game_result_tot));
        total.refresh(host);

        // The two column headings are tinted with setColor(1, 0.2, 0.2), which the tinted shader
        // multiplies into each pixel.
        TCUIBaseText me = (TCUIBaseText) roundTableTexts.get(27);
        me.setText(host.getContext().getString(R.string.game_result_me));
        me.refresh(host);
        me.setColor(1.0f, 0.2F, 0.2F);
        TCUIBaseText op = (TCUIBaseText) roundTableTexts.get(28);
        op.setText(host.getContext().getString(R.string.game_result_opponent));
        op.refresh(host);
        op.setColor(1.0f, 0.2F, 0.2F);
        return true;
    }

    /**
     * Puts every stock card back into a pile at x -5.5, y 120, left of the table's 0 to 90 width.
     * Each card's z is its index times 0.02, so card 10 sits at 0.2 and later cards lie above
     * earlier ones. The rotation reset, yaw 180 and roll 0 undo whatever turns the last round
     * applied.
     */
    public void resetCardPositions() {

        for (int i = 0; i < deck.getCards().size(); i++) {
            Card each = deck.getCards().get(i);
            each.getModel().getTransform().position[0] = -5.5f;
            each.getModel().getTransform().position[1] = 120.0f;
            each.getModel().getTransform().position[2] = i * 0.02f;
            each.getCardView().resetRotation();
            each.getCardView().setYaw(180.0f);
            each.flipAngle = 180;
            each.getCardView().setRoll(0.0f);
            each.fromAngle = 0;
        }
    }

    /**
     * Moves the first trick card (trickCards entry 0) to the left table slot, at the same height
     * as the right-hand card, then passes the turn.
     */
    public class DealLeftAction extends Task {

        /**
         * True until the first update has started the slide; later updates only poll.
         */
        public boolean firstPass = true;

        @Override
        public void reset() {
            // draw resets the task each time it becomes current, so the slide is started again for
            // every trick.
            firstPass = true;
            setFinished(false);
        }

        @Override
        public boolean update(float elapsed) {

            if (isFinished())
                return true;

            // trickCards[0] is the lead card, added by the first HumanTurnTask of the trick.
            Card card = trickCards.get(0);

            if (firstPass) {

                host.getSoundManager().play(cardSoundName);

                if (currentPlayer == 1)
                    card.showBack();

                // Both turnTo calls and the slide are issued in the same tick, before the card has
                // moved, unlike DealAction, which turns only after arrival.
                card.turnTo(6.0f);

                card.slideTo(new Vector2(Globals.cardSlotX[0], 120.0f));

                card.turnTo(2.0f);
                firstPass = false;

            } else {

                // Later ticks only poll; the step ends when the slide has stopped, and only then
                // is the turn handed over.
                if (!card.getCardView().isMoving()) {
                    setFinished(true);

                    currentPlayer = 1 - currentPlayer;
                }
            }

            return true;
        }

        /**
         * The constructor gives each dealing step exactly one successor.
         */
        @Override
        public Task getNext() {
            if (nextTasks.size() == 0)
                return null;
            return nextTasks.get(0);
        }

        /**
         * Touches are reported as handled and otherwise ignored while the card travels.
         */
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            return true;
        }
    }

    /**
     * Two-phase slide of trickCards[1] to Globals.cardSlotX[1]. Unlike DealRightAction, it turns
     * the card to 3 only after the slide has ended.
     */
    public class DealAnimationB extends Task {

        public boolean firstPass = true;

        @Override
        public void reset() {
            firstPass = true;
            setFinished(false);
        }

        @Override
        public boolean update(float elapsed) {

            if (isFinished())
                return true;

            // The first update plays the sound, shows the card when currentPlayer is 1 and starts
            // the slide to slot 1. Later updates wait for the slide to end, then turn the card,
            // finish, and pass the turn by flipping currentPlayer between 0 and 1.
            Card entity = trickCards.get(1);

            if (firstPass) {

                host.getSoundManager().play(cardSoundName);

                if (currentPlayer == 1)
                    entity.showBack();

                entity.slideTo(new Vector2(Globals.cardSlotX[1], 120.0f));
                firstPass = false;

            } else {

                if (!entity.getCardView().isMoving()) {
                    entity.turnTo(3.0f);
                    setFinished(true);

                    currentPlayer = 1 - currentPlayer;
                }
            }

            return true;
        }

        @Override
        public Task getNext() {
            if (nextTasks.size() == 0)
                return null;
            else return nextTasks.get(0);
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            return true;
        }
    }

    // Porta sul tavolo la prima carta della presa e passa il turno
    public class DealAction extends Task {

        public boolean firstPass = true;

        @Override
        public void reset() {
            firstPass = true;
            setFinished(false);
        }

        /**
         * Runs in two phases. The first call plays the card sound, shows the card when
         * currentPlayer is 1, and starts moving it to slot 0 at y 120. Later calls poll until that
         * move stops. Always returns true. Same sequence as DealAnimationB, but for the card in
         * slot 0 with a turn value of 2.
         */
        @Override
        public boolean update(float elapsed) {

            if (isFinished())
                return true;

            Card entity = trickCards.get(0);

            if (firstPass) {

                host.getSoundManager().play(cardSoundName);

                if (currentPlayer == 1)
                    entity.showBack();

                entity.slideTo(new Vector2(Globals.cardSlotX[0], 120.0f));
                firstPass = false;

            } else {

                if (!entity.getCardView().isMoving()) {
                    entity.turnTo(2.0f);
                    setFinished(true);

                    currentPlayer = 1 - currentPlayer;

                }
            }

            return true;
        }

        @Override
        public Task getNext() {
            if (nextTasks.size() == 0)
                return null;
            else return nextTasks.get(0);
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            return true;
        }
    }

    /** Moves the second trick card to the right table slot, then passes the turn. */
    public class DealRightAction extends Task {

        /**
         * True on the first update of the step, which starts the slide; later updates only wait
         * for it to end.
         */
        public boolean firstTick = true;

        @Override
        public void reset() {
            firstTick = true;
            setFinished(false);
        }

        @Override
        public boolean update(float elapsed) {

            if (isFinished())
                return true;

            // Slot 1 is the right card, matching Globals.cardSlotX[1]; trickCards needs at least
            // two entries. Its final turnTo(3) is one above the lead card's 2.
            Card card = trickCards.get(1);

            // The sound, both turnTo calls and the slide are all issued in this tick; the turn
            // passes only after the card has stopped.
            if (firstTick) {

                host.getSoundManager().play(cardSoundName);

                // On player 1's turn the card is shown from the back.
                if (currentPlayer == 1)
                    card.showBack();

                card.turnTo(7.0f);

                card.slideTo(new Vector2(Globals.cardSlotX[1], 120.0f));

                card.turnTo(3.0f);
                firstTick = false;

            } else {


                if (!card.getCardView().isMoving()) {
                    setFinished(true);

                    currentPlayer = 1 - currentPlayer;
                }
            }

            return true;
        }

        @Override
        public Task getNext() {
            if (nextTasks.size() == 0)
                return null;
            return nextTasks.get(0);
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            return true;
        }
    }

    /**
     * Exposes deckCards as the group's children. Indexes must be in 0..size-1 or ArrayList
     * throws.
     */
    public class CardListAdapter extends ListModel {

        @Override
        public ListItem getCard(int index) {
            // Reads the live deckCards list, so the count and items follow any change to it
            // without a copy.
            return deckCards.get(index);
        }

        @Override
        public int getCount() {
            return deckCards.size();
        }
    }


    /**
     * Index into Globals.cardAspectRatios of the card type the quads were last built for.
     * setCardType and resizeDeckModel compare it with the settings to decide whether to resize.
     */
    public int cardTypeIndex;
    /**
     * Folder of the current face textures, with a trailing slash. loadCardTextures sets it, and
     * setCardAtlasPath replaces it only when the folder really changes.
     */
    public String cardAtlasPath;
    /**
     * Folder plus back name, without extension. setCardBackPath compares it, ignoring case, before
     * reloading.
     */
    public String cardBackPath;
    /**
     * Table texture name without folder or extension, compared by setTablePath.
     */
    public String tablePath;
    /**
     * Name of the flag shown for the local player. It is rewritten to flag_unk when the chosen
     * file could not be loaded.
     */
    public String playerFlagName;
    /**
     * Set when a DECK^ message has been loaded; the non-hosting device's deal waits for it.
     */
    public boolean deckReceived;
    /**
     * Only used by showRules, which shows it as enabled or disabled.
     */
    public boolean masterRule = false;
    /**
     * Set by TurnEndAction from the seat that took the trick. RoundScoringAction gives the round's
     * extra point to players[0] when it is true and to players[1] otherwise.
     */
    public boolean humanWonTrick = false;

    // every third call runs startNewRound, at most five times until the counter is reset
    public void advanceTurn()
    {
        // A restarted session clears interstitialsShown, lifting the cap of five.
        if (sessionRestarted) {
            interstitialsShown=0;
            sessionRestarted=false;
        }
        // Both branches save after changing gamesSinceAd, so the count carries over between games.
        if ((getSettings().gamesSinceAd >= 2) && (adsEnabled) && (interstitialsShown<5))
        {
            // Starting from 0, the first two calls raise gamesSinceAd to 1 and 2, and the third
            // finds 2 and takes this branch, provided adsEnabled is on and interstitialsShown is
            // still below five.
            startNewRound();
            getSettings().gamesSinceAd=0;
            saveGamesSinceAd();
            interstitialsShown++;
        }
        else
        {
            getSettings().gamesSinceAd++;
            saveGamesSinceAd();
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

    /**
     * Reports a screen view named "game", starts a new analytics session and flushes queued hits.
     * trackScreenExit clears the name when nextScene leaves the screen.
     */
    public void trackScreenView()
    {
        Tracker mTracker = ((JaldavanApp) ((Activity) host.getContext()).getApplication())
                .getTracker(JaldavanApp.TrackerName.APP_TRACKER);
        mTracker.setScreenName("game");
        mTracker.send(new HitBuilders.ScreenViewBuilder().setNewSession().build());

        GoogleAnalytics.getInstance(((Activity) host.getContext()).getApplication()).dispatchLocalHits();
    }

    /**
     * Passes a received move to the opponent seat's QueueStrategy, so players[1] must hold one;
     * HumanTurnTask installs a QueueStrategy only when the game is not local single player. If the
     * seats do not exist yet, the move is kept in pendingCardMessage instead.
     */
    public void queueCardMessage(String message)
    {
        // Only one early move is buffered; a second one replaces the first.
        if (players.size() == 0) {
            cardMessagePending = true;
            pendingCardMessage = message;
            return;
        }
        ((QueueStrategy) players.get(1).getStrategy()).enqueue(message);
        // Delivering a move discards any buffered one.
        cardMessagePending = false;
        pendingCardMessage = "";
    }

    public void trackScreenExit()
    {
        Tracker mTracker = ((JaldavanApp) ((Activity) host.getContext()).getApplication())
                .getTracker(JaldavanApp.TrackerName.APP_TRACKER);
        mTracker.setScreenName(null);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        GoogleAnalytics.getInstance(((Activity) host.getContext()).getApplication()).dispatchLocalHits();
    }

    /**
     * Returns the screen to the start of a match without rebuilding assets. It clears the mode
     * flags and achievements, recomputes the camera, rereads settings, and reloads textures
     * through the setters only where a name changed. It then empties the hands, restacks the stock
     * and restarts the task chain at the deal.
     */
    @Override
    public void reset()
    {
        fadingOut = false;
        exiting = false;
        transitionState = -1;
        gameMode = -1;
        isOnlineGame = false;
        isNetworkGame = false;
        lastStarter = -1;

        newGameReady = false;
        deckReceived = false;

        dealDone = false;
        rematchReceived = false;
        exitRequested = false;
        leaveRequested = false;

        totalPoints = 0;

        // Clears earned-achievement state so a new match starts counting from nothing.
        Achievements.getInstance().reset();

        // reset achievements
        achievementCount = 0;
        achievementIndexes.clear();
        achievementCursor = -1;

        // initialize camera
        host.getTouchMapper().setArea(90f, 160f, 900f, 1600f);

        host.getWidth();
        host.getHeight();

        // height-to-width ratio scaled to a 9-wide screen, kept between 15 and 16
        float aspectRatio = (host.getHeight() * 9.f / host.getWidth());
        if (aspectRatio < 15f)
            aspectRatio = 15f;
        else if (aspectRatio > 16f)
            aspectRatio = 16f;

        // Examples: a 1080 by 2340 screen gives 19.5, clamped to 16, so 160. A 768 by 1024 screen
        // gives 12, clamped to 15, so 150. A 1080 by 1866 screen gives about 15.55, and the floor
        // makes 155.
        viewHeight = aspectRatio * 10.f;
        viewHeight = (float) Math.floor(viewHeight);

        camera = new Camera2D(90, (int) viewHeight);
        camera.setViewport(90f, viewHeight);
        // scrollList is null until onLoad runs. Once it exists it must follow the new camera, or
        // touch conversion would read the old view position.
        if (scrollList != null)
            scrollList.setCamera(camera);
        // The camera is centred so the top of the view stays at 160 whatever the height. With
        // viewHeight 150 the centre sits at 85 and the view spans 10 to 160.
        camera.position.set(45f, 160f - (viewHeight/2f), 30f);
        camera.far=100f;
        camera.update(true);

        playerScore = 0;
        opponentScore = 0;
        resultShown = false;
        roundTableShown = false;
        meldDialogShown = false;
        inputLocked = false;
        endOfGameMode = false;

        roundTableGroup.setVisible(false);
        meldDialogGroup.setVisible(meldDialogShown);
        meldCards.setVisible(meldDialogShown);
        gameEndGroup.setVisible(false);

        if (hasActivePlayer())
        {
            // Settings override whatever the previous match used; the next two blocks then force
            // the multiplayer target of 5.
            targetScore = getSettings().gamesToWin;
            accusaEnabled = getSettings().accusaEnabled;
            autoMove = getSettings().autoMove;
            accusaForcedOff = false;

            // Local and online multiplayer always play to 5. Accusa stays on only if bit 0 of
            // multiplayerRules is set, and accusaForcedOff records that it was switched off.
            if (getSettings().multiplayerMode != -1) {
                targetScore = 5;
                if (accusaEnabled)
                    if ((getSettings().multiplayerRules & 1) == 0) {
                        accusaEnabled = false;
                        accusaForcedOff = true;
                    }
            }

            if (getSettings().networkGame || getSettings().onlineGame) {
                targetScore = 5;
                if (accusaEnabled)
                    if ((getSettings().multiplayerRules & 1) == 0) {
                        accusaEnabled = false;
                        accusaForcedOff = true;
                    }
            }

            // The audio switches are copied so pauseAudio and resumeAudio act on the current
            // settings.
            sfxEnabled = getSettings().sfxOn;
            musicEnabled = getSettings().musicOn;
        }

        // update "materials" from the settings
        if (hasActivePlayer())
        {
            // Avatar files are avatars/mal<N>.png for gender 0 and avatars/fem<N>.png otherwise;
            // for example, female avatar 12 is avatars/fem12.png.
            if (getSettings().playerGender == 0) {
                setPlayerAvatarPath("avatars/mal" + Integer.toString(getSettings().playerAvatar) + ".png");
            } else {
                setPlayerAvatarPath("avatars/fem" + Integer.toString(getSettings().playerAvatar) + ".png");
            }
            // setPlayerFlagPath returns false only when a new flag file failed to load, so the
            // flag_unk fallback applies only in that case.
            if (!setPlayerFlagPath(getSettings().playerFlag)) {
                setPlayerFlagPath("flag_unk");
            }

            // In any multiplayer mode the opponent's picture and flag come from the match data;
            // otherwise they come from the computer opponent's settings.
            if (getSettings().multiplayerMode != -1 || getSettings().networkGame
                    || getSettings().onlineGame) {
                if (getSettings().multiplayerGender == 0) {
                    setOpponentAvatarPath("avatars/mal" + Integer.toString(getSettings().multiplayerAvatar) + ".png");
                } else {
                    setOpponentAvatarPath("avatars/fem" + Integer.toString(getSettings().multiplayerAvatar) + ".png");
                }
                if (!setOpponentFlagPath(getSettings().multiplayerFlag)) {
                    setOpponentFlagPath("flag_unk");
                }
            } else {
                if (getSettings().opponentGender == 0) {
                    setOpponentAvatarPath("avatars/mal" + Integer.toString(getSettings().opponentAvatar) + ".png");
                } else {
                    setOpponentAvatarPath("avatars/fem" + Integer.toString(getSettings().opponentAvatar) + ".png");
                }
                if (!setOpponentFlagPath(getSettings().opponentFlag)) {
                    setOpponentFlagPath("flag_unk");
                }
            }

            // Theme values 0 to 4 each pick one of five table files; any other value keeps the
            // table loaded before.
            if (getSettings().tableTheme == 0) {
                setTablePath("tavoloazzurro");
            }
            if (getSettings().tableTheme == 1) {
                setTablePath("tavoloblu");
            }
            if (getSettings().tableTheme == 2) {
                setTablePath("tavolo");
            }
            if (getSettings().tableTheme == 3) {
                setTablePath("tavolorosso");
            }
            if (getSettings().tableTheme == 4) {
                setTablePath("menubkg6");
            }

            // The card type is applied first, so the quads and columns are resized before the face
            // and back textures for that type are loaded.
            setCardType(getSettings().cardTypeIndex);
            // The folder is lowercased here, while onLoad uses cardTypeName as written.
            // setCardAtlasPath compares ignoring case, so the first reset after onLoad does not
            // reload the same folder.
            setCardAtlasPath(getSettings().cardTypeName.toLowerCase() + "/");
            setCardBackPath(getSettings().cardTypeName.toLowerCase() + "/");
        }

        // Rereads the saved statistics, replacing the in-memory counters.
        loadStats();
        // Once players is empty, incoming CARD messages are buffered by queueCardMessage until
        // players are added again.
        players.clear();

        // Gives all 40 cards back to the stock before deck.reset, then lays them out as a pile.
        deck.setCards(deckCards);
        deck.reset();
        resetCardPositions();

        // Undoes the register calls that onLoad made for the same five end-panel elements.
        host.getAssets().remove(buttons.get(1));
        host.getAssets().remove(buttons.get(2));
        host.getAssets().remove(buttons.get(4));
        host.getAssets().remove(buttons.get(6));
        host.getAssets().remove(buttons.get(7));

        // reset achievements
        achievementCount = 0;
        achievementIndexes.clear();
        achievementCursor = -1;

        // Refreshes the fixed round-table captions.
        updateResultTexts();

        ((TCUIBaseText) buttons.get(4)).setText(host.getContext().getString(R.string.menu_eg_rematch));
        ((TCUIBaseText) buttons.get(6)).setText(host.getContext().getString(R.string.menu_eg_exit));
        // Only single-player games are counted by advanceTurn.
        if (hasActivePlayer() && (getSettings().multiplayerMode == -1) && (!getSettings().networkGame) && (!getSettings().onlineGame))
            advanceTurn();

        // rootAction.reset clears its initialized flag, so the next draw picks a starter again and
        // redeals.
        currentAction = rootAction;
        currentAction.reset();
    }

    /**
     * Returns the shared game data as Settings, or null when there is none. Several methods, such
     * as setCardBackPath, setCardType and isLocalNewGame, dereference the result without a check,
     * so they need player data.
     */
    public Settings getSettings() { if (gameData == null) return null; return (Settings) gameData; }

    /**
     * The peer's handlers strip "CARD^" and hand the rest to queueCardMessage. HumanTurnTask sends
     * pressedCard.getCode() this way.
     */
    public void sendCardPlay(String move)
    {
        sendCommand("CARD" + '^' + move);
    }

    /**
     * Index 0 is the bottom of the stock; the dealing tasks take cards from the last index.
     */
    public Card getFirstStockCard() { if (deck.getCards().size() > 0) return deck.getCards().get(0); else return null; }

    /**
     * Can be called from any thread: a short-lived thread posts the Toast to the UI thread through
     * runOnUiThread, which requires the host context to be an Activity.
     */
    public void showToast(final String message) {
        new Thread() {
            @Override
            public void run()
            {
                try {
                    ((Activity) host.getContext()).runOnUiThread(
                            new Runnable() { @Override public void run() { Toast.makeText(host.getContext(), message, Toast.LENGTH_LONG).show(); } }
                    );
                }
                catch(Exception e){}
            }
        }.start();
    }

    public int getTopCardValue()
    {
        // The deck must be non-empty here, unlike getFirstStockCard, which returns null for an empty
        // deck.
        return deck.getCards().get(0).getRank();
    }

    public boolean setCardAtlasPath(String path)
    {
        // Textures are reloaded only when the folder differs, ignoring case. cardAtlasPath
        // must already be non-null on the first call.
        if (!this.cardAtlasPath.equalsIgnoreCase(path)) {
            this.cardAtlasPath = path;
            // The card back lives in the same folder as the faces, so changing the atlas also
            // reloads the back. When reset calls setCardBackPath again with the same folder, the
            // composed path is unchanged and nothing is reloaded.
            setCardBackPath(path);

            host.getAssets();
            host.getAssets().resetCache();

            // suit letters used in the card texture file names
            char[] c  = {'c','q','f','p'};
            char k;
            int i,j;

            // The suit letters and their order match loadCardTextures, so the reload writes into
            // the same materials the faces were first created in.
            for (j = 0; j < 4; j++) {
                k = c[j];
                for (i = 0; i < 10; i++) {
                    String uid = k + Integer.toString(i + 1);
                    // Suit j's ten cards occupy cardMaterials[j*10] to cardMaterials[j*10+9], so
                    // cardMaterials must hold at least 40 sprites. For example, suit index 1, rank 3 is sprite
                    // 12 and loads path + "q3.pkm".
                    host.getAssets().loadTexture(cardMaterials.get(j * 10 + i).textures.get(0).texture, path + uid + ".pkm");
                }
            }
        }
        return true;
    }

    public int getLeadSuit() { return leadSuit; }

    /**
     * Appends the back chosen by settings.cardBack (0, 1 or 2) to the folder; any other value
     * leaves the bare folder. For example, folder "poker/" with cardBack 2 composes
     * "poker/retromodblu" and loads "poker/retromodblu.pkm" into the back material's first
     * texture.
     */
    public boolean setCardBackPath(String path)
    {
        if (getSettings().cardBack==0) {
            path += "retromodred";
        }
        if (getSettings().cardBack==1) {
            path += "retro";
        }
        if (getSettings().cardBack==2) {
            path += "retromodblu";
        }

        // Reloads only when the composed name differs, ignoring case.
        if (!this.cardBackPath.equalsIgnoreCase(path)) {
            this.cardBackPath = path;
            host.getAssets().loadTexture(cardBackMaterial.textures.get(0).texture, path + ".pkm");
        }
        return true;
    }

    public int getCardTypeIndex() { return getSettings().cardTypeIndex; }

    /**
     * Loads tables/<name>.pkm into the existing table texture, and only when the name changes.
     * tableMaterial must already exist, so onLoad has to run first.
     */
    public boolean setTablePath(String path)
    {
        if (!this.tablePath.equalsIgnoreCase(path)) {
            this.tablePath = path;
            host.getAssets().loadTexture(tableMaterial.textures.get(0).texture, "tables/" + path + ".pkm");
        }
        return true;
    }

    /**
     * Returns null until HumanTurnTask has created both seats.
     */
    public Board getHumanHand()
    {
        if (players == null) return null;
        if (players.size() != 2) return null;
        return players.get(0).getHand();
    }

    /**
     * During a multiplayer or network game an invitation only produces a toast. Otherwise a dialog
     * offers two choices: seeing it, which goes through requestExit and its confirm dialog, or
     * answering later, which just cancels.
     */
    public void showInvitation()
    {
        if (isNetworkGame || gameMode!=-1) {
            showToast(host.getContext().getString(R.string.gpg_invite));
            return;
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(host.getContext());
        builder.setCancelable(true).setMessage(
                host.getContext().getString(R.string.gpg_invite))
                .setPositiveButton(host.getContext().getString(R.string.gpg_invite_see),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which)
                            {
                                requestExit();
                            }
                        })
                .setNegativeButton(host.getContext().getString(R.string.gpg_invite_later),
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

    public String getPendingCardMessage() { return pendingCardMessage; }

    /**
     * The stored name changes only after a successful load. A failed name is therefore tried again
     * next time, and reset can fall back to flag_unk.
     */
    public boolean setOpponentFlagPath(String path)
    {
        if (!opponentFlagName.equalsIgnoreCase(path)) {
            if (!host.getAssets().loadTexture(opponentFlagMaterial.textures.get(0).texture, "flags/" + path + ".png"))
            {
                return false;
            }
            opponentFlagName = path;
        }
        return true;
    }

    public int getOpponentScore() { return opponentScore; }

    /**
     * Unlike the flag setters, this stores the name before loading and returns true whatever the
     * load does.
     */
    public boolean setPlayerAvatarPath(final String path)
    {
        if (!playerAvatarFile.equalsIgnoreCase(path)) {
            playerAvatarFile = path;
            host.getAssets().loadTexture(playerAvatarMaterial.textures.get(0).texture, path);
        }
        return true;
    }

    public int getPlayerScore() { return playerScore; }

    public boolean setPlayerFlagPath(String path)
    {
        if (!playerFlagName.equalsIgnoreCase(path)) {
            if (!host.getAssets().loadTexture(playerFlagMaterial.textures.get(0).texture, "flags/" + path + ".png"))
            {
                return false;
            }
            // Same rule as setOpponentFlagPath: the name changes only on a successful load.
            playerFlagName = path;
        }
        return true;
    }

    public int getStockSize() { return deck.getCards().size(); }

    public GameConfig getStatistics() { return statistics; }

    public boolean isRematchReady() { return resultShown; }

    public boolean hasActivePlayer() { return gameData != null; }

    public boolean isCardMessagePending() { return cardMessagePending; }

    public boolean isLastRound() { return targetScore == 31; }

    public boolean isAutoMove() { return autoMove; }

    public boolean isAccusaEnabled() { return accusaEnabled; }

    /**
     * Local multiplayer means a multiplayer mode is set but neither network flag is.
     */
    public boolean isLocalMultiplayer() { return gameMode != -1 && !isNetworkGame && !isOnlineGame; }

    /**
     * Only the move "L", in any letter case, has an effect: it raises exitRequested unless the
     * result panel is already up.
     */
    public void sendMove(String move)
    {
        if (move.equalsIgnoreCase("L")) {
            if (!resultShowing)
                exitRequested=true;
        }
    }

    /**
     * Tags are tested with contains in a fixed order (DECK^, CARD^, REMATCH^, EXIT^, LEAVE^), and
     * only the first match is acted on. replace removes every copy of the tag, so "CARD^12" queues
     * "12".
     */
    @Override
    public void onMessageReceived(String message)
    {
        // lastMessage is cleared after DECK^ and CARD^, but keeps the control messages.
        lastMessage = message;
        if (message.contains("DECK^")) {
            String deckData = lastMessage.replace("DECK^", "");
            deck.load(deckData);
            resetCardPositions();
            lastMessage = "";
            deckReceived = true;
        } else if (lastMessage.contains("CARD^")) {
            queueCardMessage(lastMessage.replace("CARD^", ""));
            lastMessage = "";
        } else if (lastMessage.contains("REMATCH^")) {
            rematchReceived = true;
        } else if (lastMessage.contains("EXIT^")) {
            exitRequested = true;
        } else if (lastMessage.contains("LEAVE^")) {
            leaveRequested = true;
        }
    }

    // ==============================================================
    // Classe Game
    // Gestisce la logica di gioco principale
    // ==============================================================
    @Override
    public boolean onLoad()
    {
        // reset iniziale partita
        totalPoints = 0;

        // Achievement state starts over with every load.
        Achievements.getInstance().reset();
        achievementCount = 0;
        achievementIndexes.clear();
        achievementCursor = -1;

        // Crea le variabili di gestione delle risorse grafiche
        Assets assets = host.getAssets();

        // Creazione variabili base
        ClearColor black = new ClearColor( 0.0F, 0.0F, 0.0F, 1.0F );
        // The order in onLoad matters: shaders before any material, the mask before the card
        // materials, card materials before the deck and meld cards. The state commands are added
        // to the scene in the order they must apply.
        CullMode noCullFace = new CullMode(0);
        CullMode cullFace = new CullMode(1);
        DepthTest disableDepthTest = new DepthTest(0);
        DepthTest enableDepthTest = new DepthTest(1);

        // Comandi di stato per il rendering
        StateCommand clearBlack = new StateCommand(black);
        StateCommand disableZBuffer = new StateCommand(disableDepthTest);
        StateCommand enableZBuffer = new StateCommand(enableDepthTest);
        StateCommand disableFCulling = new StateCommand(noCullFace);
        StateCommand enableFaceCulling = new StateCommand(cullFace);

        // Altezza visibile della scena in base alle proporzioni dello schermo
        host.getWidth();
        host.getHeight();

        // Same clamp as in reset, onEnter and onResize, written in steps; a 1080 by 1920 screen
        // gives 16 and then 160 after scaling.
        viewHeight = host.getHeight()*9.0F/host.getWidth();

        if(viewHeight < 15)
        {
            viewHeight = 15;
        }

        if(viewHeight > 16)
        {
            viewHeight = 16;
        }

        viewHeight *= 10.0F;
        // Floored because Camera takes an int height, so the result is always a whole number in
        // 150..160. The camera below centres at y = 160 - viewHeight/2, which keeps the top edge
        // at 160. With 150 the view spans y 10..160, and the bottom 10 units fall off screen.
        viewHeight = (float) Math.floor(viewHeight);

        // Creo la prima telecamera
        camera = new Camera2D(90, (int)viewHeight);
        // Rapporto tra larghezza e altezza
        camera.setViewport(90.0F, viewHeight);
        // Posiziono la telecamera centrata sulla parte visibile del tavolo
        camera.position.set(45.0F, 160.0F - (viewHeight)/2, 30.0F);

        // L'oggetto camera è quello che permette di gestire la telecamera
        scrollList = new ScrollList( camera );

        // Shader con maschera: l'alfa viene dal canale rosso della seconda texture.
        maskShader = assets.create( "BriscolaShader2card", "uniform mat4 u_MVPMatrix;      \n"
                + "uniform mat4 u_LocalMatrix;      \n"
                + "attribute vec4 a_Position;     \n"	 // Posizione vertici
                + "attribute vec2 a_Texture;        \n"	 // Coordinate texture per vertice
                + "varying vec2 v_Texture;          \n"   // Interpolare coordinate texture
                + "uniform vec3 u_Offset;\t\t\t\n"
                + "uniform vec3 u_TOffset;\t\t\t\n"
                + "void main()                    \n"	 // Inizio funzione principale del vertex shader
                + "{                              \n"
                + "   v_Texture = a_Texture; \n" // Assegna le coordinate della texture
                +     "   vec4 tmppos = u_LocalMatrix*a_Position; \n"
      	        +     "   vec4 myPos = vec4(tmppos.x+u_Offset.x,tmppos.y+u_Offset.y,tmppos.z+u_Offset.z,tmppos.w); \n"
      	        + "   gl_Position = u_MVPMatrix   \n"			    // gl_Position contiene la posizione dei vertici in coordinate clip space
                + "               * myPos;   \n" 		    // Moltiplica la matrice di trasformazione
                + "}                              \n",
                "precision mediump float;       \n"
                + "uniform sampler2D s_Texture;      \n"    // Viene passata a shaders come input
                + "uniform sampler2D s_Texture2;      \n"
                + "varying vec2 v_Texture;          \n"     // Interpolare coordinate texture
                + "uniform float f_Fader;\t\t\t\n"
                + "void main()                    \n" 		// Inizio funzione principale del fragment shader
                + "{                              \n"
                + "   vec4 base  = texture2D(s_Texture, v_Texture);     \n" // Texture della cella
                + "   vec4 base2  = texture2D(s_Texture2, v_Texture);     \n"
                + "   base.a  = base2.r;     \n"
                + "  gl_FragColor = vec4(base.x*f_Fader,base.y*f_Fader,base.z*f_Fader,base.w);\n"     		// Moltiplica pixels della texture
                + "}                                \n" );

        // Classico shader. Per le carte che non hanno bisogno di accettare la mascherina.
        plainShader = assets.create( "BriscolaShader2", "uniform mat4 u_MVPMatrix;      \n"
                + "uniform mat4 u_LocalMatrix;      \n"
                + "attribute vec4 a_Position;     \n"	 // Posizione vertici
                + "attribute vec2 a_Texture;        \n"	 // Coordinate texture per vertice
                + "varying vec2 v_Texture;          \n"   // Interpolare coordinate texture
                + "uniform vec3 u_Offset;\t\t\t\n"
                + "uniform vec3 u_TOffset;\t\t\t\n"
                + "void main()                    \n"	 // Inizio funzione principale del vertex shader
                + "{                              \n"
                + "   v_Texture = a_Texture; \n" // Assegna le coordinate della texture
                +     "   vec4 tmppos = u_LocalMatrix*a_Position; \n"
      	        +     "   vec4 myPos = vec4(tmppos.x+u_Offset.x,tmppos.y+u_Offset.y,tmppos.z+u_Offset.z,tmppos.w); \n"
      	        + "   gl_Position = u_MVPMatrix   \n"			    // gl_Position contiene la posizione dei vertici in coordinate clip space
                + "               * myPos;   \n" 		    // Moltiplica la matrice di trasformazione
                + "}                              \n",
                "precision mediump float;       \n"
                + "uniform sampler2D s_Texture;      \n"    // Viene passata a shaders come input
                + "varying vec2 v_Texture;          \n"     // Interpolare coordinate texture
                + "uniform float f_Fader;\t\t\t\n"
                + "void main()                    \n" 		// Inizio funzione principale del fragment shader
                + "{                              \n"
                + "   vec4 base  = texture2D(s_Texture, v_Texture);     \n" // Texture della cella
                + "  gl_FragColor = vec4(base.x*f_Fader,base.y*f_Fader,base.z*f_Fader,base.w);\n"     		// Moltiplica pixels della texture
                + "}                                \n" );

        // Shader per i pulsanti: scarta i pixel quasi trasparenti.
        uiShader = assets.create( "BriscolaShaderUI2", "uniform mat4 u_MVPMatrix;      \n"
                + "attribute vec4 a_Position;     \n"	 // Posizione vertici
                + "attribute vec2 a_Texture;        \n"	 // Coordinate texture per vertice
                + "varying vec2 v_Texture;          \n"   // Interpolare coordinate texture
                + "uniform vec3 u_Offset;\t\t\t\n"
                + "void main()                    \n"	 // Inizio funzione principale del vertex shader
                + "{                              \n"
                + "   v_Texture = vec2(a_Texture.x+u_Offset.x,a_Texture.y+u_Offset.y);          \n"
                + "   gl_Position = u_MVPMatrix   \n"			    // gl_Position contiene la posizione dei vertici in coordinate clip space
                + "               * a_Position;   \n" 		    // Moltiplica la matrice di trasformazione
                + "}                              \n",
                "precision mediump float;       \n"
                + "uniform sampler2D s_Texture;      \n"    // Viene passata a shaders come input
                + "varying vec2 v_Texture;          \n"     // Interpolare coordinate texture
                + "uniform float f_Fader;\t\t\t\n"
                + "void main()                    \n" 		// Inizio funzione principale del fragment shader
                + "{                              \n"
                + "   vec4 base  = texture2D(s_Texture, v_Texture);     \n" // Texture della cella
                + "  if(base.a < 0.1){ discard; }\n"
                + "  gl_FragColor = vec4(base.x*f_Fader,base.y*f_Fader,base.z*f_Fader,base.w);\n"     		// Moltiplica pixels della texture
                + "}                                \n" );

        // Shader con colore di tinta, per i riquadri di dialogo della partita.
        tintShader = assets.create( "BriscolaShaderUI3", "uniform mat4 u_MVPMatrix;      \n"
                + "uniform mat4 u_LocalMatrix;      \n"
                + "attribute vec4 a_Position;     \n"	 // Posizione vertici
                + "attribute vec2 a_Texture;        \n"	 // Coordinate texture per vertice
                + "varying vec2 v_Texture;          \n"   // Interpolare coordinate texture
                + "uniform vec3 u_Offset;\t\t\t\n"
                + "uniform vec3 u_TOffset;\t\t\t\n"
                + "void main()                    \n"	 // Inizio funzione principale del vertex shader
                + "{                              \n"
                + "   v_Texture = a_Texture; \n" // Assegna le coordinate della texture
                +     "   vec4 tmppos = u_LocalMatrix*a_Position; \n"
      	        +     "   vec4 myPos = vec4(tmppos.x+u_Offset.x,tmppos.y+u_Offset.y,tmppos.z+u_Offset.z,tmppos.w); \n"
      	        + "   gl_Position = u_MVPMatrix   \n"			    // gl_Position contiene la posizione dei vertici in coordinate clip space
                + "               * myPos;   \n" 		    // Moltiplica la matrice di trasformazione
                + "}                              \n",
                "precision mediump float;       \n"
                + "uniform sampler2D s_Texture;      \n"    // Viene passata a shaders come input
                + "varying vec2 v_Texture;          \n"     // Interpolare coordinate texture
                + "uniform float f_Fader;\t\t\t\n"
                + "uniform vec3 v_FColor;\t\t\t\n"
                + "void main()                    \n" 		// Inizio funzione principale del fragment shader
                + "{                              \n"
                + "   vec4 base  = texture2D(s_Texture, v_Texture);     \n" // Texture della cella
                + "  gl_FragColor = vec4(base.x*f_Fader*v_FColor.x,base.y*f_Fader*v_FColor.y,base.z*f_Fader*v_FColor.z,base.w);\n"     		// Moltiplica pixels della texture
                + "}                                \n" );


        // Translucent panel image shared by the three overlay groups. It needs plainShader, so it
        // is built after the shaders.
        this.labelMaterial = createTableMaterial();

        // The panel sprite is added to each group before that group's layout is loaded, so it
        // comes first in the group.
        host.getAssets().addSprite( "prova", this.labelMaterial, roundTableGroup, new Vector2( 100.0F, 170.0F ), new Vector2( 700.0F,  1120.0F ) );
        host.getAssets().addSprite( "prova", this.labelMaterial, meldDialogGroup, new Vector2( 100.0F, 145.0F ), new Vector2( 700.0F,  700.0F ) );
        host.getAssets().addSprite( "provaeg", this.labelMaterial, gameEndGroup, new Vector2( 50.0F, 975.0F ), new Vector2( 800.0F,  450.0F ) );

        // Statistics are loaded before any result can be recorded.
        loadStats();

        // Setup
        Texture sourceMaskResource = assets.loadCompressed("base/mask.pkm");
        maskTexture = new RawWrapper2D(sourceMaskResource, 1);

        roundTableShown = false;
        meldDialogShown = false;
        inputLocked = false;
        newGameReady = false;

        // Same setting rules as in reset.
        if(this.hasActivePlayer())
        {
            sfxEnabled = this.getSettings().sfxOn;
            musicEnabled = this.getSettings().musicOn;
            accusaEnabled = this.getSettings().accusaEnabled;
            autoMove = this.getSettings().autoMove;
            accusaForcedOff = false;
            targetScore = this.getSettings().gamesToWin;
            if(this.getSettings().multiplayerMode != -1 || this.getSettings().networkGame || this.getSettings().onlineGame)
            {
                targetScore = 5;
                // Bit 0 of multiplayerRules allows accusa in a match. When the player had it on and
                // the bit is clear, accusaEnabled is turned off and accusaForcedOff records that it
                // was forced off.
                if(accusaEnabled && (this.getSettings().multiplayerRules & 0x01) == 0)
                {
                    accusaEnabled = false;
                    accusaForcedOff = true;
                }
            }
            // Records which card type the quads below are built for, so setCardType can tell later
            // whether they need resizing.
            cardTypeIndex = this.getSettings().cardTypeIndex;
        }
        else
        {
            // Without player data the target and card type fall back to defaults.
            targetScore = 21;
            cardTypeIndex = 0;
        }

        // Giocatori
        if(this.hasActivePlayer())
        {
            String maleFolder = "avatars/mal";
            String femaleFolder = "avatars/fem";
            String imageFolder = getSettings().playerGender == 0 ? maleFolder : femaleFolder;
            // createPlayerAvatarMaterial also records playerAvatarFile, which setPlayerAvatarPath
            // compares against later.
            playerAvatarMaterial = this.createPlayerAvatarMaterial("PlayerMat", imageFolder + Integer.toString(this.getSettings().playerAvatar) + ".png");

            int genderData = getSettings().opponentGender;
            int avatarData = getSettings().opponentAvatar;

            // In multiplayer l'avatar dell'avversario arriva dalla partita
            if(getSettings().multiplayerMode != -1 || getSettings().networkGame || getSettings().onlineGame)
            {
                genderData = getSettings().multiplayerGender;
                avatarData = getSettings().multiplayerAvatar;
            }

            imageFolder = genderData == 0 ? maleFolder : femaleFolder;

            opponentAvatarMaterial = this.createOpponentAvatarMaterial("OpponentMat", imageFolder + Integer.toString(avatarData) + ".png");
        }
        else
        {
            // Without player data, each avatar uses a random gender folder and a number from 1 to
            // 31, since nextInt(31) + 1 yields 1 to 31.
            Random rand = new Random();
            // Avatar scelti a caso per entrambi i giocatori
            Texture avatarImage = assets.loadImage(((rand.nextInt(2) == 0) ? "avatars/mal" : "avatars/fem") + Integer.toString(rand.nextInt(31) + 1) + ".png");
            RawWrapper2D avatarTexture = new RawWrapper2D( avatarImage, 0 );

            playerAvatarMaterial = assets.create("MaleMat", plainShader, avatarTexture);

            avatarImage = assets.loadImage(((rand.nextInt(2) == 0) ? "avatars/mal" : "avatars/fem") + Integer.toString(rand.nextInt(31) + 1) + ".png");
            avatarTexture = new RawWrapper2D( avatarImage, 0 );

            opponentAvatarMaterial = assets.create("FemaleMat", plainShader, avatarTexture);
        }

        // Stella
        Texture iconImage = assets.loadImage("elems/star.png");
        RawWrapper2D iconTexture = new RawWrapper2D( iconImage, 0 );

        this.starMaterial = assets.create("StarMat", plainShader, iconTexture);

        // Moneta
        iconImage = assets.loadImage("elems/coin.png");
        iconTexture = new RawWrapper2D( iconImage, 0 );
        coinMaterial = assets.create("CoinMat2", plainShader, iconTexture);

        // Bandiere
        if(this.hasActivePlayer())
        {
            Settings settings = getSettings();
            // loadCachedImage gives null for a missing file, which the fallback below catches.
            Texture playerFlagImage = assets.loadCachedImage( "gplflag", "flags/" + settings.playerFlag + ".png" );
            playerFlagName = settings.playerFlag;

            // A missing flag falls back to flag_unk, and playerFlagName is rewritten so it names
            // the image actually shown.
            if(playerFlagImage == null)
            {
                playerFlagName = "flag_unk";
                playerFlagImage = assets.loadImage("flags/flag_unk.png");
            }

            opponentFlagName = settings.opponentFlag;

            Texture opponentFlagImage;
            // Single-player games show the configured computer flag; other modes show the flag
            // received for the opponent.
            if(settings.multiplayerMode == -1 && !getSettings().networkGame && !getSettings().onlineGame)
            {
                opponentFlagImage = assets.loadCachedImage( "gopflag", "flags/" + settings.opponentFlag + ".png" );
            }
            else
            {
                opponentFlagImage = assets.loadCachedImage( "gopflag", "flags/" + settings.multiplayerFlag + ".png" );
            }

            if(opponentFlagImage == null)
            {
                opponentFlagImage = assets.loadImage("flags/flag_unk.png");
            }

            // bandiera 1: avversario, bandiera 2: giocatore
            RawWrapper2D opponentFlagTexture = new RawWrapper2D( opponentFlagImage, 0 );
            RawWrapper2D playerFlagTexture = new RawWrapper2D( playerFlagImage, 0 );

            opponentFlagMaterial = assets.create("Flag1Mat", plainShader, opponentFlagTexture);
            playerFlagMaterial = assets.create("Flag2Mat", plainShader, playerFlagTexture);
        }
        else
        {
            // The flag follows the device locale's country code in lower case: a country "IT"
            // loads flags/it.png, and a missing file falls back to flag_unk.
            playerFlagName = host.getContext().getResources().getConfiguration().locale.getCountry();
            playerFlagName = playerFlagName.toLowerCase();

            Texture playerFlagImage = assets.loadImage("flags/" + playerFlagName + ".png" );

            if(playerFlagImage == null)
            {
                playerFlagName = "flag_unk";
                playerFlagImage = assets.loadImage("flags/flag_unk.png");
            }

            // Without player data the opponent always shows flags/flag_cpu.png.
            Texture opponentFlagImage = assets.loadImage("flags/flag_cpu.png");

            RawWrapper2D opponentFlagTexture = new RawWrapper2D( opponentFlagImage, 0 );
            RawWrapper2D playerFlagTexture = new RawWrapper2D( playerFlagImage, 0 );

            opponentFlagMaterial = assets.create("Flag1Mat", plainShader, opponentFlagTexture);
            playerFlagMaterial = assets.create("Flag2Mat", plainShader, playerFlagTexture);
        }

        // Tavolo
        Texture pkmImage = null;

        if(this.hasActivePlayer())
        {
            // Only tableTheme values 0..4 select a texture, and tablePath is set together with
            // each one.
            if(getSettings().tableTheme == 0)
            {

                pkmImage = assets.loadCachedCompressed("TableTex2", "tables/tavoloazzurro.pkm" );
                tablePath = "tavoloazzurro";
            }
            if(getSettings().tableTheme == 1)
            {

                pkmImage = assets.loadCachedCompressed("TableTex2", "tables/tavoloblu.pkm" );
                tablePath = "tavoloblu";
            }
            if(getSettings().tableTheme == 2)
            {

                pkmImage = assets.loadCachedCompressed("TableTex2", "tables/tavolo.pkm" );
                tablePath = "tavolo";
            }
            if(getSettings().tableTheme == 3)
            {

                pkmImage = assets.loadCachedCompressed("TableTex2", "tables/tavolorosso.pkm" );
                tablePath = "tavolorosso";
            }
            if(getSettings().tableTheme == 4)
            {

                pkmImage = assets.loadCachedCompressed("TableTex2", "tables/menubkg6.pkm" );
                tablePath = "menubkg6";
            }
        }
        else
        {
            // Without an active player the table texture is loaded uncached and tablePath is not
            // set.
            pkmImage = assets.loadCompressed("tables/tavoloazzurro.pkm" );
        }

        RawWrapper2D pkmTexture = new RawWrapper2D( pkmImage, 0 );

        // setTablePath later reloads images into this material's texture.
        tableMaterial = assets.create("TableMat2", plainShader, pkmTexture);

        // Retro
        pkmImage = null;
        if(this.hasActivePlayer())
        {
            String cardPos = getSettings().cardTypeName + "/";

            if(getSettings().cardBack == 0)
            {
                cardBackPath = cardPos + "retromodred";
                pkmImage = assets.loadCachedCompressed("RetroTex", cardPos + "retromodred.pkm" );
            }
            if(getSettings().cardBack == 1)
            {
                cardBackPath = cardPos + "retromod";
                pkmImage = assets.loadCachedCompressed("RetroTex", cardPos + "retro.pkm" );
            }
            if(getSettings().cardBack == 2)
            {
                cardBackPath = cardPos + "retromodblu";
                pkmImage = assets.loadCachedCompressed("RetroTex", cardPos + "retromodblu.pkm" );
            }
        }
        else
        {
            pkmImage = assets.loadCachedCompressed("RetroTex", "poker/" + "retromodred.pkm" );
            cardBackPath = "poker/" + "retromodred";
        }

        pkmTexture = new RawWrapper2D( pkmImage, 0 );
        // The back uses the same masked shader and mask texture as the faces.
        cardBackMaterial = assets.create("RetroMat", maskShader, pkmTexture, maskTexture);

        // Carte
        host.getContext().getResources().getConfiguration().locale.getCountry().toLowerCase();
        // Card materials must exist before createDeckCards and createMeldCards, which read them by
        // index.
        if(this.hasActivePlayer())
        {
            loadCardTextures(getSettings().cardTypeName + "/");
        }
        else
        {
            loadCardTextures("poker/");
        }

        createDeckCards(cardBackMaterial);

        // createMeldCards calls createMeldCardModel, which runs layoutCards. That fills
        // cardXPositions and the row heights used by every deal step, so it has to run before the
        // first deal.
        createMeldCards(cardBackMaterial);

        // Inizializza il mazzo
        deck.setCards(deckCards);
        // Puts the 40 new cards into the stock and stacks them.
        deck.reset();
        resetCardPositions();

        // Inizializzazione scene
        Vector2 quadCenter = new Vector2( 5.0F, 77.5F );
        Vector2 quadHalfSize = new Vector2( 3.6F, 6.0F );
        Vector2 quadUvScale = new Vector2( 1.0F, 1.0F );
        DealerPanel avatarQuad = assets.createQuad( quadCenter, quadHalfSize, quadUvScale, "VT", true );
        SceneObject playerAvatar = assets.createMeshNode( avatarQuad, playerAvatarMaterial );

        quadCenter = new Vector2( 5.0F, 150.5F );
        quadHalfSize = new Vector2( 3.6F, 6.0F );
        quadUvScale = new Vector2( 1.0F, 1.0F );
        avatarQuad = assets.createQuad( quadCenter, quadHalfSize, quadUvScale, "VT", true );
        SceneObject opponentAvatar = assets.createMeshNode( avatarQuad, opponentAvatarMaterial );

        // The table quad is centred at (45, 80) with a size vector of (45, 80), matching the 90 by
        // 160 table the cameras show; its texture coordinates are scaled 2 by 3.
        quadCenter = new Vector2( 45.0F, 80.0F );
        quadHalfSize = new Vector2( 45.0F, 80.0F );
        quadUvScale = new Vector2( 2.0F, 3.0F );
        DealerPanel tableQuad = assets.createQuad( quadCenter, quadHalfSize, quadUvScale, "VT", true );
        SceneObject tableElement = assets.createMeshNode( tableQuad, tableMaterial );
        tableQuad.offset[2] = 0.0F;

        quadCenter = new Vector2( 13.0F, 154.0F );
        quadHalfSize = new Vector2( 3.6F, 3.6F );
        quadUvScale = new Vector2( 1.0F, 1.0F );
        DealerPanel flagQuad = assets.createQuad( quadCenter, quadHalfSize, quadUvScale, "VT", true );

        // Both flags get z offset 5, while the table quad gets 0.
        flagQuad.offset[2] = 5.0F;

        SceneObject opponentFlag = assets.createMeshNode( flagQuad, opponentFlagMaterial );
        quadCenter = new Vector2( 13.0F, 74.0F );
        quadHalfSize = new Vector2( 3.6F, 3.6F );
        quadUvScale = new Vector2( 1.0F, 1.0F );
        flagQuad = assets.createQuad( quadCenter, quadHalfSize, quadUvScale, "VT", true );
        flagQuad.offset[2] = 5.0F;
        SceneObject playerFlag = assets.createMeshNode( flagQuad, playerFlagMaterial );

        // Inizializzazione grafica
        scene.clear(); // Elimina vecchi dati dallo scene manager
        // The scene draws in list order: clear, the scroll node, the table, the card list between
        // the state commands, then the layouts, flags, avatars and overlay groups.
        scene.add( clearBlack ); // Comando per ripulire lo schermo
        scene.add( disableZBuffer );
        scene.add( scrollList );
        scene.add( disableFCulling );
        scene.add( tableElement );
        scene.add( disableZBuffer );
        scene.add( disableZBuffer );
        scene.add( enableFaceCulling );
        scene.add( enableZBuffer );
        // MediumTableSlots decides which cards are drawn and in what order. It rereads the stock,
        // hands, captured piles and trick every time it is asked.
        scene.add( new MediumTableSlots() );
        scene.add( disableFCulling );
        scene.add( disableZBuffer );

        // Layouts are placed in a 90 by 160 space. The table labels and turn buttons go straight
        // into the scene; the round table, meld dialog and game-end texts go into their groups, so
        // hiding a group hides them too.
        tableLabels = assets.loadLayout( R.raw.briscola, plainShader, scene, 90, 160 );
        turnButtons = assets.loadLayout( R.raw.briscola_btn, uiShader, scene, 90, 160 );
        roundTableTexts = assets.loadLayout( R.raw.jaldavan_agm, tintShader, roundTableGroup, 90, 160 );
        meldTexts = assets.loadLayout( R.raw.jaldavan_dgm, tintShader, meldDialogGroup, 90, 160 );
        buttons = assets.loadLayout(R.raw.briscola_gameend, plainShader, gameEndGroup, 90, 160);

        // Added after the end-panel layout, so it follows those elements in the group.
        coinSprite = host.getAssets().addSprite("provcoin", coinMaterial, gameEndGroup, new Vector2(400.0F, 675.0F), new Vector2(100.0F, 100.0F));

        scene.add( opponentFlag );
        scene.add( playerFlag );
        scene.add( playerAvatar );
        scene.add( opponentAvatar );
        scene.add( gameEndGroup );
        scene.add( meldDialogGroup );
        scene.add( meldCards );
        scene.add( roundTableGroup );


        sceneReady = true;

        roundTableGroup.setVisible( false );

        meldDialogShown = false;

        meldCards.setVisible( false );

        // meldDialogShown was just set false, so the confirm group starts hidden.
        meldDialogGroup.setVisible( meldDialogShown );

        endOfGameMode = false;
        gameEndGroup.setVisible( false );
        // These five are registered with the assets; reset removes the same five.
        host.getAssets().register(buttons.get(1));
        host.getAssets().register(buttons.get(2));
        host.getAssets().register(buttons.get(4));
        host.getAssets().register(buttons.get(6));
        host.getAssets().register(buttons.get(7));

        updateResultTexts();

        ((TCUIBaseText)buttons.get(4)).setText(host.getContext().getString(R.string.menu_eg_rematch));
        ((TCUIBaseText)buttons.get(6)).setText(host.getContext().getString(R.string.menu_eg_exit));

        // Le partite in multiplayer iniziano quando arriva il mazzo
        if(getSettings().multiplayerMode == -1 && !getSettings().networkGame && !getSettings().onlineGame)
        {
            advanceTurn();
        }
        return true;
    }

    // Messaggi ricevuti dall'avversario in rete
    @Override
    public void onNetworkMessage(TCBaseNetworkMessage message)
    {
        // Same tag order and effects as onMessageReceived, but it reads the payload directly and
        // leaves lastMessage alone.
        if(message.payload.contains("DECK^"))
        {
            String deckData = message.payload.replace("DECK^", "");
            deck.load(deckData);
            resetCardPositions();
            deckReceived = true;
        }
        else if(message.payload.contains("CARD^"))
        {
            queueCardMessage(message.payload.replace("CARD^", ""));
        }
        else if(message.payload.contains("REMATCH^"))
        {
            rematchReceived = true;
        }
        else if(message.payload.contains("EXIT^"))
        {
            exitRequested = true;
        }
        else if(message.payload.contains("LEAVE^"))
        {
            leaveRequested = true;
        }
    }

    public boolean resizeDeckModel(int cardType) {
        float[] ratios = Globals.cardAspectRatios;
        // Resizes the deck quad to the aspect ratio of the card type in settings when it differs
        // from the ratio for cardTypeIndex; the height stays 9. setCardType calls this before
        // updating cardTypeIndex, so the old type is still the one compared.
        if (ratios[cardTypeIndex] != ratios[getSettings().cardTypeIndex]) {
            Assets overlay = host.getAssets();
            // With no active player the deck quad is 9 / 1.5 = 6 units wide. It is resized only
            // when the two card types' ratios differ.
            float playerRatio = 1.5f;
            if (hasActivePlayer()) {
                Settings settings = getSettings();
                playerRatio = Globals.cardAspectRatios[settings.cardTypeIndex];
            }

            overlay.resizeQuad(new Vector2(0, 0), new Vector2(9.0f / playerRatio, 9.0f), new Vector2(1, 1), "VT", deckCardModel, true);
        }

        return true;
    }

    public boolean setOpponentAvatarPath(String path) {
        // reload the avatar texture only when the path changes
        if (!opponentAvatarFile.equalsIgnoreCase(path)) {
            opponentAvatarFile = path;

            host.getAssets().loadTexture(opponentAvatarMaterial.textures.get(0).texture, path);
        }

        return true;
    }

    @Override
    public void onPause() {
        // Pausing ends only a network or online game that is on screen; the next draw then shows
        // the disconnection notice.
        super.onPause();

        // a network game running in this scene is shown as disconnected
        if ((isNetworkGame || isOnlineGame) && host.getScreenManager().getCurrentScreen() == this) {
            exitRequested = true;
        }
    }

    /**
     * Wraps a view in a new Card with no suit or rank; createDeckCards sets them afterwards.
     */
    public Card wrapCardView(CardView view) {
        Card card = new Card();
        card.setView(view);

        return card;
    }

    /**
     * Dismissing the dialog fires achievementDismissListener, which shows the next one.
     */
    public void showAchievement(int idx) {
        ResultDialog dialog = new ResultDialog(host.getContext());

        dialog.setAchievement( idx );
        dialog.setTitle(host.getContext().getString(R.string.achie_earned));
        dialog.setOnDismissListener(achievementDismissListener);
        dialog.show();
    }

    /**
     * sizeX is the card's horizontal size value; the five columns and six equal gaps fill the
     * 90-unit width exactly. With sizeX = 12.5 / 1.5 ≈ 8.33, each gap is (90 - 83.33) / 6 ≈ 1.11
     * and the centres are about 9.44, 27.22, 45, 62.78 and 80.56, which puts the middle column on
     * the table's centre line.
     */
    public void layoutCards(float sizeX) {
            // Opponent row 1 sits 25.5 units above row 0, and human row 0 sits 25.5 units above
            // row 1.
            CardLayout.opponentRowYs[0] = 170.0f;
            // Opponent rows sit at 170 and 195.5, human rows at 57.5 and 32. The opponent rows lie
            // above 160, the top edge every camera keeps in view.
            CardLayout.opponentRowYs[1] = (float) (170.0f + 25.5);

            CardLayout.humanRowYs[1] = 32.0f;
            CardLayout.humanRowYs[0] = (float) (32.0f + 25.5);

            // the spacing between hand cards is equal
            float spacing = (90.0f - 2.0f * sizeX * 5.0f) / 6.0f;
            float trickX = sizeX + spacing;

            for (int i = 0; i < 5; i++) {
                cardXPositions[i] = trickX;
                trickX += sizeX + sizeX + spacing;

                // The column centres are also copied to CardLayout.columnXs.
                CardLayout.columnXs[i] = cardXPositions[i];
            }

            // Touch tests use this same value, so the hit box matches the column spacing computed
            // here.
            cardHalfWidth = sizeX;
    }

    public CardView cloneCard(CardView card) {
        CardView cardCopy = new CardView();
        cardCopy.setMesh(card.getMesh());
        cardCopy.setTransform(card.getTransform().copy());

        return cardCopy;
    }

    // depth of a card: rises by 0.6 every five cards and by 0.1 within them
    public float getCardDepth(int slot) {
        // Examples: slot 0 gives 2.0, slot 4 gives 2.4, slot 5 gives 2.6 and slot 9 gives 3.0, so
        // every second-row slot gets a larger value than any first-row slot.
        return (2 + (slot/5) * 0.6f) + ((slot % 5) * 0.1f);
    }

    public CardView createCardFor(DealerPanel model, TextureRegion sprite) {
        CardView card = new CardView();
        host.getAssets().build(card, model, sprite);

        return card;
    }

    public Card createCardView(CardView view) {
        Card card = new Card();
        card.setView(view);

        return card;
    }

    // the three cards of each suit used to show a meld
    public boolean createMeldCards(TextureRegion materialSprite) {
        // The model is built first and stored in meldCardModel; building it also lays out the hand
        // columns through layoutCards.
        CardView baseView = createCardForDeck(meldCardModel = createMeldCardModel(), materialSprite);

        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 3; j++) {
                CardView cardObj = copyCard(baseView);

                // Suit i with rank index j uses face cardMaterials[i * 10 + j], so only ranks 1 to
                // 3 of each suit are made. Each card's pool index is i * 3 + j.
                cardObj.setSprite( cardMaterials.get(i * 10 + j) );
                // These start positions are placeholders; layoutMeldCards moves the cards each
                // time a meld is shown.
                cardObj.getTransform().position[0] = i * 2 + 11;
                cardObj.getTransform().position[1] = 80;
                cardObj.getTransform().position[2] = 2 + 0.1f * i;

                Card card = createCardView(cardObj);
                card.setSuitAndRank(i, j);

                meldCardPool.add( card );
            }
        }

        return true;
    }

    /**
     * Runs when the screen becomes current. It reports the screen view, builds the camera and the
     * pixel-to-unit scale, starts as a local game, sets the touch area and loads the card and
     * result sounds.
     */
    @Override
    public boolean onEnter(GameHost gameHost) {
        // transition is set before super.onEnter runs.
        transition = new Transition();
        super.onEnter(gameHost);

        // the "game" screen view for analytics
        trackScreenView();

        ((Jaldavan) host.getContext()).onGameStarted();

        startTime = System.currentTimeMillis();

        host.getWidth();
        host.getHeight();

        // table height in scene units: ten times the height/width ratio (scaled by 9), kept between 150 and 160
        float ratio = (float) host.getHeight() * 9 / (float) host.getWidth();
        // Same clamp as in onLoad, with the upper bound applied through a conditional.
        if (ratio<15) ratio=15;

        viewHeight = 10 * (ratio>16 ? 16 : ratio);
        viewHeight = (float) Math.floor( viewHeight );

        camera = new Camera2D(90, (int) viewHeight);
        camera.setViewport(90, viewHeight);

        // Center the camera vertically.
        camera.position.set(45, 160 - (viewHeight / 2), 30);
        camera.far = 100;

        screenWidth = host.getWidth();
        screenHeight = host.getHeight();

        // Pixels per table unit: a 1080 by 1920 screen with viewHeight 160 gives 12 on both axes.
        // Both touch handlers divide pixel positions by these values.
        pointerX = screenWidth; pointerY = screenHeight;
        // Pixels per scene unit, horizontally over 90 units and vertically over viewHeight.
        pointerX /= 90; pointerY /= viewHeight;

        camera.update( true );

        // Every entry starts as a local game; the deal tasks copy the multiplayer flags in later.
        gameMode = -1;
        isOnlineGame = isNetworkGame = false;

        playerScore = 0;
        resultShown = false;
        opponentScore = 0;

        host.getTouchMapper().setArea(90.0f, 160.0f, 900.0f, 1600.0f);

        sceneModel = host.getAssets().load("BriscolaScene");

        // load sounds
        host.getSoundManager().load(cardSoundName, R.raw.cardsnd2);
        // Sounds are stored under the name fields that every play call uses.
        host.getSoundManager().load(clapSound, R.raw.clap);
        host.getSoundManager().load(booSound, R.raw.boo);
        host.getSoundManager().load(applauseSound, R.raw.applause);

        loaded = true;

        return true;
    }

    public TextureRegion createPlayerAvatarMaterial(String name, String spriteFile) {
        // cache file name
        playerAvatarFile = spriteFile;

        Assets assets = host.getAssets();

        Texture textureFile = assets.loadCachedImage(name + "Tex", spriteFile);
        RawWrapper2D spriteTexture = new RawWrapper2D(textureFile, 0);

        return assets.create(name, plainShader, spriteTexture);
    }

    /**
     * Stores a count for trick slot trickIdx; indexes outside 0 to 4 throw.
     */
    public void onCardTouched(int trickIdx, int countT) {
        trickCounts[trickIdx] = countT;
    }

    /**
     * Each frame, draw opens a pending leave dialog, completes a rematch handshake and shows the
     * disconnection notice when needed. Unless a dialog is open or the screen has ended, it then
     * fades, advances the task chain and updates every card before the scene is drawn.
     */
    @Override
    public boolean draw(GL10 gl) {
        // The dialog must be built on the UI thread, so it is posted there and the flag is cleared
        // at once, which stops later frames from posting it again.
        if (leaveConfirmPending) {
            ((Activity) host.getContext()).runOnUiThread(new Runnable(){
                 @Override
                 public void run() {
                     showLeaveConfirm();
                 }
            });

            leaveConfirmPending = false;
        }

        // A new game is ready only once the rematch was both requested and answered; both flags
        // are then cleared for the next request.
        if (rematchPending && rematchReceived) {
            rematchPending = false;
            rematchReceived = false;
            newGameReady = true;
        }

        // Turns the game-end panel into a notice. It shows the "won" text when the opponent left
        // and the disconnection text otherwise, blanks the score, coin and points, and hides
        // buttons 3 and 4, so only the exit area at index 5 still answers.
        if (exitRequested || leaveRequested) {
            TCUIBaseText textButton = (TCUIBaseText) buttons.get(1);
            String separator = host.getContext().getString(R.string.menu_eg_disc);

            textButton.setText(leaveRequested ? host.getContext().getString(R.string.menu_eg_won) : separator);

            ((TCUIBaseText) buttons.get(2)).setText("");

            coinSprite.setVisible(false);
            ((TCUIBaseText) buttons.get(7)).setText("");

            // disable buttons
            buttons.get(3).setVisible(false);
            buttons.get(4).setVisible(false);

            gameEndGroup.setVisible( true );

            resultShowing = true;

            // update statistics
            if (leaveRequested) {
                // A departed opponent counts as a played and won game worth 11 points in the
                // matching statistics.
                if (isNetworkGame || isOnlineGame) {
                    statistics.onlinePlayed += 1;
                    statistics.onlineWon += 1;
                    statistics.onlinePoints += 11;
                    statistics.onlineTotalPoints += 11;
                } else {
                    statistics.localPlayed += 1;
                    statistics.localWon += 1;
                    statistics.localPoints += 11;
                }
            }

            // Both flags are cleared, so the notice is built once and the statistics are counted
            // once.
            leaveRequested = false;
            exitRequested = false;

            saveStatistics();
        }

        // the host sets deltaSeconds before each frame; elapsed is the same time in milliseconds
        float elapsed = deltaSeconds * 1000.0f;

        // While a dialog is open the scene still draws, but the fade, the tasks and the card
        // animations are frozen.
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
            // The fade moves by elapsed / 750 per frame, so a full fade takes 0.75 seconds; at 60
            // frames a second that is about 0.022 per frame.
            float alpha = FadeState.alpha;
            if (alpha < 1 && (FadeState.alpha = alpha + elapsed / 1000.0f / 0.75f) >= 1)
                FadeState.alpha = 1;
        }

        // decrease alpha channel (fade out)
        if (fadingOut) {
            float alpha = FadeState.alpha;
            // At alpha 0 the screen is marked done for nextScene. Buttons 3 and 4, which a
            // disconnection notice may have hidden, are made visible again for the next game.
            if (alpha > 0 && (FadeState.alpha = alpha - elapsed / 1000.0f / 0.75f) <= 0) {
                FadeState.alpha = 0;
                transitionState = 0;
                sceneDone = true;

                // reenable buttons
                buttons.get(3).setVisible( true );
                buttons.get(4).setVisible( true );
            }
        }

        // when the running action is done, move on to the next one
        if (currentAction.isFinished()) {
            // A finished task is replaced and its successor reset before the successor's first
            // update, so it always starts from clean state in the same frame.
            currentAction = currentAction.getNext();
            currentAction.reset();
        }

        // Tasks receive seconds; the millisecond value above is used only for fading.
        if (currentAction != null)
            currentAction.update(deltaSeconds);

        // Each card advances its own slide, turn and fade here; every task that polls isMoving
        // depends on these updates.
        for (int idx = 0; idx < deckCards.size(); idx++)
            deckCards.get(idx).update(deltaSeconds);

        super.draw( gl );
        return true;
    }

    /**
     * Only the back key is handled; the checks run in priority order, and every later one assumes
     * the earlier ones did not apply.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // Returning false lets the system handle back when the screen has ended or a dialog or
            // the rules box is up.
            if (ended) { return false; }

            if (dialogOpen) { return false; }

            if (isBlocked) { return false; }

            // The notice panel swallows back; only its exit area leaves the screen.
            if (resultShowing) {
                return true;
            }

            // When input is locked, back only unlocks it.
            if (inputLocked) {
                inputLocked = false;

                host.getSoundManager().play(clickSound);
                return true;
            }

            // On the game-end panel, back starts the fade-out toward the main screen, resets touch
            // mapping and saves statistics. Unlike the exit area, it neither calls leaveScreen nor
            // sends EXIT^.
            if (endOfGameMode) {
                // fade out
                fadingOut = true; transitionState = 0;

                host.getTouchMapper().reset();

                saveStatistics();

                // play button sound
                host.getSoundManager().play(clickSound);

                return true;
            }

            // During play, back asks for confirmation through requestExit, which counts the game
            // as lost if confirmed.
            host.getSoundManager().play(clickSound);
            requestExit();

            return true;
        }

        return false;
    }

    /**
     * Same as cloneCard: the new view reuses the source's mesh and gets its transform through
     * copy().
     */
    public CardView copyCard(CardView card) {
        // create a copy of this card
        CardView cardCopy = new CardView();
        cardCopy.setMesh(card.getMesh());
        cardCopy.setTransform(card.getTransform().copy());

        return cardCopy;
    }

    public CardView createCardForDeck(DealerPanel model, TextureRegion sprite) {
        CardView card = new CardView();
        host.getAssets().build(card, model, sprite);

        return card;
    }

    public boolean showMeld(Meld m, int idx) {
        // reset table
        meldCards.clear();

        // 1. Results Header
        final TCUIBaseText menuHeader = (TCUIBaseText) meldTexts.get(0);

        // idx 0 is the local player; any other value shows the opponent heading.
        menuHeader.setText(idx == 0 ? host.getContext().getString(R.string.game_result_me) : host.getContext().getString(R.string.game_result_opponent_full));
        menuHeader.setColor(1.0f, 0.2f, 0.2f);
        menuHeader.refresh( host );

        final TCUIBaseText menuDesc = (TCUIBaseText) meldTexts.get( 1 );

        // Indices follow the createMeldCards layout suit * 3 + rank - 1: type 4 shows rank 3, 2 and 1 of
        // one suit, while types 3, 1 and 0 show the rank 3, 2 or 1 card of all four suits.
        if (m.type == Meld.TYPE_ACE_TWO_THREE) {
            // For suit 2 the entries are 8, 7 and 6, which are ranks 3, 2 and 1 in that order.
            meldCards.add(meldCardPool.get(2 + (m.suit * 3)));
            meldCards.add(meldCardPool.get(1 + (m.suit * 3)));
            meldCards.add(meldCardPool.get((m.suit * 3)));

            menuDesc.setText(host.getContext().getString(R.string.game_result_neapolitan));
        }

        if (m.type == Meld.TYPE_THREES) {
            // Indexes 2, 5, 8 and 11 are the rank-3 cards of suits 0 to 3 in suit order, so
            // highlight(suit) refers to the card of the meld's suit among the four.
            meldCards.add(meldCardPool.get(2));
            meldCards.add(meldCardPool.get(5));
            meldCards.add(meldCardPool.get(8));
            meldCards.add(meldCardPool.get(11));

            if (m.count == 3)
                meldCards.highlight(m.suit);

            menuDesc.setText(host.getContext().getString(R.string.game_result_bgthree));
        }

        if (m.type == Meld.TYPE_TWOS) {
            menuDesc.setText(host.getContext().getString(R.string.game_result_bgtwo));

            meldCards.add(meldCardPool.get(1));
            meldCards.add(meldCardPool.get(4));
            meldCards.add(meldCardPool.get(7));
            meldCards.add(meldCardPool.get(10));

            if (m.count == 3)
                meldCards.highlight(m.suit);
        }

        if (m.type == Meld.TYPE_ACES) {
            menuDesc.setText(host.getContext().getString(R.string.game_result_bgace));

            meldCards.add(meldCardPool.get(0));
            meldCards.add(meldCardPool.get(3));
            meldCards.add(meldCardPool.get(6));
            meldCards.add(meldCardPool.get(9));

            if (m.count == 3)
                meldCards.highlight(m.suit);
        }

        menuDesc.refresh( host );

        // 3. Result Text: Current Score
        final TCUIBaseText menuPast = (TCUIBaseText) meldTexts.get(2);

        // The points line shows the meld's count field.
        menuPast.setText(host.getContext().getString(R.string.game_result_points) + ": " + Integer.toString( m.count ));
        menuPast.refresh( host );

        // Layout runs after the cards are added, because the spacing depends on how many there
        // are.
        layoutMeldCards();

        return true;
    }

    /**
     * Appends to cardMaterials, which must start empty so the card of suit s and rank r ends up at
     * index s * 10 + r - 1. For example, suit 2 with value index 6 loads basePath + "f7.pkm" as
     * material "Matf7" at index 26.
     */
    public boolean loadCardTextures(String basePath) {
        cardAtlasPath = basePath;

        Assets assets = host.getAssets();

        char[] suits = new char[] { 'c', 'q', 'f', 'p' };

        // one sprite per card, named by suit letter and rank 1-10
        for (int suitIdx = 0; suitIdx < 4; suitIdx++) {
            for (int valueIdx = 0; valueIdx < 10; valueIdx++) {

                String card1FileName = String.valueOf(suits[suitIdx]) + String.valueOf(1 + valueIdx);
                String card1MeshName = "Mat" + card1FileName;

                Texture textureFile = assets.loadCompressed(basePath + card1FileName + ".pkm");
                RawWrapper2D cardTexture = new RawWrapper2D(textureFile, 0);

                TextureRegion cardSprite = assets.create(card1MeshName, maskShader, cardTexture, maskTexture);
                cardMaterials.add(cardSprite);
            }
        }

        return true;
    }

    // all forty cards of the deck
    public boolean createDeckCards(TextureRegion materialSprite) {
        // createDeckModel runs before the loop, and every card view reuses the base view's mesh
        // through cloneCard.
        CardView baseView = createCardFor(deckCardModel = createDeckModel(), materialSprite);

        for (int i = 0; i < 40; i++) {
            CardView cardObj = cloneCard(baseView);

            // Card i gets face i, so card 23 has face "f4"; setSuitAndRank(i / 10, i % 10) gives
            // it suit 2 and rank index 3, keeping suit and rank matched to the face.
            cardObj.setSprite(cardMaterials.get(i));
            // These positions are replaced by resetCardPositions right after the deck is set up.
            cardObj.getTransform().position[0] = i * 2 + 11;
            cardObj.getTransform().position[1] = 80;
            cardObj.getTransform().position[2] = 2 + 0.1f * i;

            Card card = wrapCardView(cardObj);
            card.setSuitAndRank(i / 10, i % 10);

            deckCards.add(card);
        }

        return true;
    }

    public TextureRegion createOpponentAvatarMaterial(String name, String spriteFile) {
        // cache file name
        opponentAvatarFile = spriteFile;

        Assets assets = host.getAssets();

        Texture textureFile = assets.loadCachedImage(name + "Tex", spriteFile);
        RawWrapper2D spriteTexture = new RawWrapper2D(textureFile, 0);

        return assets.create(name, plainShader, spriteTexture);
    }

    /**
     * Asked by the host for the next screen: it returns one only after a fade-out has finished,
     * because draw sets sceneDone and transitionState 0 together.
     */
    @Override
    public Screen nextScene(final HashMap<String, Screen> map) {
        if (sceneDone && (transitionState == 0)) {
            host.getTouchMapper().reset();

            // Returns whatever the map holds under "BriscolaMain", which may be null.
            Screen sceneResult = map.get("BriscolaMain");
            if (sceneResult != null) {
                host.getTouchMapper().reset();
            }

            // update state
            resultShowing = false;

            // Clears the analytics screen name when leaving.
            trackScreenExit();

            return sceneResult;
        }

        return null;
    }

    /**
     * Recomputes the camera and pixel scale for the new surface size with the same clamp as
     * onEnter; the first position set is overwritten by the centred one below.
     */
    @Override
    public boolean onResize(int width, int height) {
        float ratio = height * 9 / (float) width;
        if (ratio < 15) ratio = 15;

        viewHeight = 10 * (ratio > 16 ? 16 : ratio);
        viewHeight = (float) Math.floor(viewHeight);

        camera = new Camera2D(90, (int) viewHeight);
        if (scrollList != null)
            scrollList.setCamera(camera);

        camera.position.set(45, 80, 30);
        camera.far = 100;

        camera.setViewport(90, viewHeight);

        // Center the camera vertically.
        camera.position.set(45, 160 - (viewHeight / 2), 30);
        camera.far = 100;
        camera.update(true);

        camera.far = 100;

        // Touch conversion uses these values, so they must follow the surface size.
        screenWidth = width;
        screenHeight = height;

        pointerX = screenWidth; pointerY = screenHeight;
        pointerX /= 90; pointerY /= viewHeight;

        return true;
    }

    public void onUnload() {}

    public void scheduleAchievementUpdate() {
        // The handler does not read the message code; it saves achievement progress and starts the
        // dialogs.
        achievementHandler.sendEmptyMessage(1);
    }

    public boolean updateScoreLabels() {
        if (players == null)
            return false;

        if (players.size() == 0)
            return false;
        // In single player at difficulty 3 or 4 the labels show bare totals, without the round's
        // counts.
        boolean hideRoundPoints = false;

        if (hasActivePlayer()) {
            hideRoundPoints = (getSettings().difficulty == 4 ||
                    getSettings().difficulty == 3);
            if (getSettings().networkGame
                    || getSettings().onlineGame
                    || getSettings().multiplayerMode != -1)
                hideRoundPoints = false;

        }

        // Label 1 shows players[1] with opponentScore, and label 3 below shows players[0] with
        // playerScore.
        TCUIBaseText opponentLabel = ((TCUIBaseText)tableLabels.get(1));
        int opponentPoints;
        int opponentThirds;
        // On difficulty 3 or 4, outside network, Play Games and local multiplayer games, only the
        // base count is shown. Otherwise kinds, the four meld flags and points are added, and
        // thirds is shown as "n/3". For example, 5 and 2 gives "5 2/3", 0 and 2 gives "2/3",
        // and 5 and 0 gives "5".
        if (hideRoundPoints) {
            opponentPoints = opponentScore;
            opponentThirds = 0;
        }
        else {
            opponentPoints = opponentScore +
                    players.get(1).getScore().kind0Count
                    + players.get(1).getScore().kind1Count
                    + players.get(1).getScore().kind2Count;
            for (int i=0; i<4; i++)
                opponentPoints += players.get(1).getScore().meldFlags[i];
            opponentPoints += players.get(1).points;
            opponentThirds = players.get(1).thirds;
        }
        if (opponentThirds == 0)
            opponentLabel.setText(Integer.toString(opponentPoints));
        else {
            if (opponentPoints == 0)
                opponentLabel.setText(Integer.toString(opponentThirds) + "/3");
            else
                opponentLabel.setText(Integer.toString(opponentPoints) + " " +
                        Integer.toString(opponentThirds) + "/3");
        }
        opponentLabel.refresh(host);

        TCUIBaseText playerLabel = ((TCUIBaseText)tableLabels.get(3));
        int playerPoints;
        int playerThirds;
        if (hideRoundPoints) {
            playerPoints = playerScore;
            playerThirds = 0;
        }
        else {
            playerPoints = playerScore +
                    players.get(0).getScore().kind0Count
                    + players.get(0).getScore().kind1Count
                    + players.get(0).getScore().kind2Count;
            for (int i=0; i<4; i++)
                playerPoints += players.get(0).getScore().meldFlags[i];
            playerPoints += players.get(0).points;
            playerThirds = players.get(0).thirds;
        }
        if (playerThirds == 0) {
            playerLabel.setText(Integer.toString(playerPoints));
        }
        else {
            if (playerPoints == 0)
                playerLabel.setText(Integer.toString(playerThirds) + "/3");
            else
                playerLabel.setText(Integer.toString(playerPoints) + " " +
                        Integer.toString(playerThirds) + "/3");
        }
        playerLabel.refresh(host);

        return true;
    }

    /**
     * Saves the ads counter
     */
    public void saveGamesSinceAd() {
        // Stored under "tressetteads" in the "game" preferences; apply writes asynchronously.
        SharedPreferences statPrefs = host.getPreferences("game");
        SharedPreferences.Editor editor = statPrefs.edit();
        editor.putInt("tressetteads", getSettings().gamesSinceAd);
        editor.apply();
    }

    /**
     * Saves sound preferences
     */
    public void saveSoundPrefs() {
        SharedPreferences prefs = host.getPreferences("game");
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("music", musicEnabled);
        editor.putBoolean("sfx", sfxEnabled);
        editor.apply();
    }

    /**
     * Saves game statistics
     */
    public void saveStatistics() {
        // Called after every result, exit and departure, so the counters survive leaving the
        // screen.
        SharedPreferences statPrefs = host.getPreferences("stats");
        statistics.save(statPrefs);
    }

    /**
     * Handles touches in priority order: the round table's close area, the notice panel, the
     * game-end panel, then the running task.
     */
    @Override
    public boolean onTouch(final View v, final MotionEvent me) {

        // dialog is open
        if (dialogOpen)
            return false;

        boolean handled = false;
        if (isBlocked)
            return false;

        // The pointer index sits in the upper bits of the action. Only pointers 0 and 1 going down
        // are handled here.
        int pointerId = (me.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        int pointerCount = me.getPointerCount();
        int actionType = me.getAction() & MotionEvent.ACTION_MASK;

        if (pointerId <= 1 && ((actionType == MotionEvent.ACTION_DOWN) ||
                (actionType == MotionEvent.ACTION_POINTER_DOWN))) {
            float x = me.getX(pointerId);
            float y = me.getY(pointerId);

            // screen coordinates to game space
            x = me.getX(pointerId) / pointerX;
            // Android reports y growing downward, so it is flipped against screenHeight, scaled,
            // then offset so game y is measured from the camera's y minus half the table height.
            // With screenHeight 800, a touch at y 700, pointerY 5, camera y 100 and viewHeight 160,
            // game y is (100 - 80) + 100 / 5 = 40.
            y = (scrollList.getView().position.y - viewHeight / 2.0f)
                    + (screenHeight - me.getY(pointerId)) / pointerY;

            // The round table's close area gets the first claim on a touch.
            if (roundTableShown) {
                if (roundTableTexts.get(25).hitTest(0, (int) x, (int) y)) {
                    roundTableShown = false;
                    roundTableGroup.setVisible(false);
                    host.getSoundManager().play(clickSound);
                    return true;
                }
            }

            // While the notice panel is up, every touch is consumed and only the exit area does
            // anything.
            if (resultShowing) {
                if (buttons.get(5).hitTest(0, (int) x, (int) y)) {
                    fadingOut = true;
                    transitionState = 0;
                    dialogOpen = false;
                    isBlocked = false;

                    host.getScreenManager().leaveScreen();
                }
                return true;
            }

            // The game-end panel consumes every touch; touches outside its two areas do nothing.
            if (endOfGameMode) {

                // New game button
                if (buttons.get(3).hitTest(0, (int) x, (int) y)) {

                    host.getSoundManager().play(clickSound);

                    // In single player the new game starts at once through newGameReady. Otherwise
                    // REMATCH^ is sent and the panel shows a wait text until draw sees both
                    // rematch flags.
                    if (gameMode == -1 && !isNetworkGame && !isOnlineGame) {
                        newGameReady = true;
                    } else {
                        // ask the other party for a rematch once
                        if (!rematchPending) {
                            sendCommand("REMATCH^");

                            // freeze new game button and set wait
                            ((TCUIBaseText) buttons.get(1)).setText(host.getContext().getString(R.string.pregame_wait));
                            ((TCUIBaseText) buttons.get(2)).setText("");
                            coinSprite.setVisible(false);
                            ((TCUIBaseText) buttons.get(7)).setText("");

                            rematchPending = true;
                        }
                    }

                    saveStatistics();

                }

                // Exit button:
                else if (buttons.get(5).hitTest(0, (int) x, (int) y)) {
                    fadingOut = true;
                    transitionState = 0;

                    host.getScreenManager().leaveScreen();

                    // EXIT^ is sent only in local multiplayer, where gameMode is set but neither
                    // network flag is.
                    if (gameMode != -1 && !isNetworkGame && !isOnlineGame) {
                        sendCommand("EXIT^");
                    }

                    saveStatistics();

                    host.getSoundManager().play(clickSound);

                }

                return true;
            }
        }

        // A touch reaches the running task only when no panel took it and input is not locked.
        if (currentAction != null) {
            if (!inputLocked)
                handled = currentAction.onTouch(v, me);
            if (handled)
                return true;
        }
        // Every path past the dialog and block checks returns true.
        return true;
    }

    /**
     * Routing order: online first, then network, then the local session for gameMode 0 and the
     * remote session for gameMode 1. A single-player game (gameMode -1, no network flags) sends
     * nothing.
     */
    public void sendCommand(String messageText) {
        if (isOnlineGame) sendOnlineMessage(messageText);
        else if (isNetworkGame) sendNetworkMessage(messageText);
        else if (gameMode == 0) host.getMultiplayer().getLocalSession().send(messageText);
        else if (gameMode == 1) host.getMultiplayer().getRemoteSession().send(messageText);
    }

    public boolean isRemoteGame() {
        return isNetworkGame || isOnlineGame;
    }

    /**
     * This and the other disconnect callbacks below behave the same way: unless the notice panel
     * is already showing, they raise exitRequested and the next draw shows it.
     */
    @Override
    public void onPeerLeft() {
        super.onPeerLeft();
        if (!resultShowing)
            exitRequested = true;
    }

    /**
     * Single player at difficulty 0; needs player data.
     */
    public boolean isLocalNewGame() {
        return (gameMode == -1 && !isNetworkGame && !isOnlineGame && getSettings().difficulty == 0);
    }

    @Override
    public void onPeerDisconnected() {
        super.onPeerDisconnected();
        if (!resultShowing)
            exitRequested = true;
    }

    public boolean opponentLeft() {
        return exitRequested || leaveRequested;
    }

    /**
     * Loads game statistics
     */
    public void loadStats() {
        SharedPreferences statPrefs = host.getPreferences("stats");
        statistics.load(statPrefs);
    }

    @Override
    public void onConnectionLost() {
        super.onConnectionLost();
        // The base notice is hidden before the game shows its own panel.
        notice.hide();
        if (!resultShowing)
            exitRequested = true;
    }

    /**
     * Called by RevealTrickTask's constructor and reset, so a buffered move never carries into a
     * new deal.
     */
    public void clearPendingCardMessage() {
        cardMessagePending = false;
        pendingCardMessage = new String("");
    }

    @Override
    public void onRoomLeft() {
        if (!resultShowing)
            exitRequested = true;
    }

    @Override
    public void onDisconnected() {
        if (!resultShowing)
            exitRequested = true;
    }

    @Override
    public void pauseAudio() {
        if (host == null)
            return;

        if (host.getSoundManager() == null)
            return;

        // sfxEnabled gates sound effects and is the value saved as "sfx". Effects and music are
        // only touched when enabled.
        if (sfxEnabled) {
            host.getSoundManager().setEffectsActive(false);
        }
        if (musicEnabled) {
            host.getSoundManager().pauseMusic();
        }
    }

    @Override
    public void resumeAudio() {

        if (host == null)
            return;

        if (host.getSoundManager() == null)
            return;

        if (sfxEnabled) {
            host.getSoundManager().setEffectsActive(true);
        }
        if (musicEnabled) {
            host.getSoundManager().resumeMusic();
        }
    }

    @Override
    public void onRoomMessage(final String messageText) {

        // The base class handles the message first; the parsing matches onMessageReceived.
        super.onRoomMessage(messageText);

        lastMessage = messageText;
        if (messageText.contains("DECK^")) {
            String deckData = lastMessage.replace("DECK^", "");

            deck.load(deckData);
            resetCardPositions();
            lastMessage = "";
            deckReceived = true;
        } else if (lastMessage.contains("CARD^")) {
            queueCardMessage(lastMessage.replace("CARD^", ""));
            lastMessage = "";
        } else if (lastMessage.contains("REMATCH^")) {
            rematchReceived = true;
        } else if (lastMessage.contains("EXIT^")) {
            exitRequested = true;
        } else if (lastMessage.contains("LEAVE^")) {
            leaveRequested = true;
        }
    }

    @Override
    public void onPeerMessage(final String messageText) {

        lastMessage = messageText;
        // This mirrors onRoomMessage for the peer channel and follows the same tag order and
        // clearing rules.
        if (messageText.contains("DECK^")) {
            String deckData = lastMessage.replace("DECK^", "");

            deck.load(deckData);
            resetCardPositions();
            lastMessage = "";
            deckReceived = true;
        } else if (lastMessage.contains("CARD^")) {
            queueCardMessage(lastMessage.replace("CARD^", ""));
            lastMessage = "";
        } else if (lastMessage.contains("REMATCH^")) {
            rematchReceived = true;
        } else if (lastMessage.contains("EXIT^")) {
            exitRequested = true;
        } else if (lastMessage.contains("LEAVE^")) {
            leaveRequested = true;
        }
    }

    /**
     * Shows notification dialog to local player when other player fully leaves
     */
    public void showLeaveConfirm() {
        // The match-stop event goes out when the notice appears, not when it closes.
        sendMatchStopEvent();

        dialogOpen = true;
        String actionName = host.getContext().getString(R.string.menu_sp_oleft);
        String messageBody = actionName;
        // The text differs when the opponent left rather than disconnected.
        if (leaveRequested) {
            actionName = host.getContext().getString(R.string.menu_sp_oleft2);
            messageBody = actionName;
        }

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(host.getContext());
        alertBuilder.setCancelable(true).setMessage(messageBody)
                .setPositiveButton(host.getContext().getString(R.string.generic_ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        // OK and cancel both fade out and leave the screen; only OK also submits
                        // achievements.
                        fadingOut = true;
                        transitionState = 0;
                        dialogOpen = false;

                        host.getScreenManager().leaveScreen();

                        // the leaving opponent counts as a loss for them
                        if (leaveRequested) {
                            if (!isNetworkGame && !isOnlineGame) {
                                statistics.localPlayed++;
                                statistics.localWon++;
                                statistics.localPoints += 11;
                            } else {
                                statistics.onlinePlayed++;
                                statistics.onlineWon++;
                                statistics.onlinePoints += 11;
                                statistics.onlineTotalPoints += 11;
                            }
                        }

                        // Both flags are cleared so draw does not rebuild the notice while the
                        // screen fades.
                        leaveRequested = false;
                        exitRequested = false;

                        saveStatistics();
                        Achievements.getInstance().submit();

                    }

                }).setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface arg0) {

                fadingOut = true;
                transitionState = 0;
                dialogOpen = false;

                host.getScreenManager().leaveScreen();

                if (leaveRequested) {
                    if (!isNetworkGame && !isOnlineGame) {
                        statistics.localPlayed++;
                        statistics.localWon++;
                        statistics.localPoints += 11;
                    } else {
                        statistics.onlinePlayed++;
                        statistics.onlineWon++;
                        statistics.onlinePoints += 11;
                        statistics.onlineTotalPoints += 11;
                    }
                }

                leaveRequested = false;
                exitRequested = false;

                saveStatistics();
            }
        });
        AlertDialog alert = alertBuilder.create();
        alert.show();
    }

    public void showRules() {
        // Blocks touch and the back key until the dialog is answered or cancelled.
        isBlocked = true;
        String title = host.getContext().getString(R.string.game_rules);
        String ruleName = host.getContext().getString(R.string.menu_gk_master) + ": ";
        String messageBody = masterRule ? ruleName + host.getContext().getString(R.string.game_enabled)
                : ruleName + host.getContext().getString(R.string.game_disabled);

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(host.getContext());
        alertBuilder.setTitle(title).setCancelable(true).setMessage(messageBody)
                .setPositiveButton(host.getContext().getString(R.string.generic_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        isBlocked = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface arg0) {
                        isBlocked = false;
                    }
                });
        AlertDialog alert = alertBuilder.create();
        alert.show();
    }

    /**
     * Spreads the meld cards over a 70-unit band starting at x 10, with equal gaps; cardW is the
     * card type's aspect ratio, 1.5 without player data. With four cards at 1.5 the gap is (70 -
     * 12) / 5 = 11.6 and the centres are 23.1, 37.7, 52.3 and 66.9.
     */
    public void layoutMeldCards() {

        if (meldCards.getCount() == 0)
            return;

        float cardW = 1.5f;
        if (hasActivePlayer()) {
            Settings settings = getSettings();
            cardW = Globals.cardAspectRatios[settings.cardTypeIndex];
        }

        float cardSpacingX = (70.0f - cardW * 2.0f * meldCards.getCount()) / (meldCards.getCount() + 1);

        float currentX = cardW + cardSpacingX;
        for (int i = 0; i < meldCards.getCount(); i++) {
            Card viewCard = (Card) meldCards.getCard(i);
            float finalX = 10 + currentX;
            viewCard.getCardView().getTransform().position[0] = finalX;
            // Every meld card sits at y 102.5 and z 2.
            viewCard.getCardView().getTransform().position[1] = 20f + 82.5f;
            viewCard.getCardView().getTransform().position[2] = 2;
            currentX += cardW + cardW + cardSpacingX;
        }
    }

    /**
     * achievementCount is added to here, never reset, so callers reset it before a new game.
     */
    public void collectAchievements() {
        achievementIndexes.clear();
        achievementCursor = 0;
        for (int i = 0; i < Achievements.getInstance().count(); i++) {
            // Only achievements that are unlocked and marked as changed are queued.
            if (Achievements.getInstance().get(i).unlocked && Achievements.getInstance().get(i).changed) {
                achievementIndexes.add(new Integer(i));
                achievementCount += Achievements.getInstance().get(i).points;
            }
        }
    }

    public void requestExit() {
        // dialogOpen freezes the game until the dialog is answered.
        dialogOpen = true;
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(host.getContext());
        alertBuilder.setCancelable(true).setMessage(host.getContext().getString(R.string.game_warning))
                .setPositiveButton(host.getContext().getString(R.string.generic_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        sendMatchStopEvent();

                        fadingOut = true;
                        transitionState = 0;
                        dialogOpen = false;

                        host.getScreenManager().leaveScreen();

                        // Confirming in any multiplayer game counts a loss and sends LEAVE^, which
                        // the other device records as a win. In single player it counts a played
                        // and lost game at the current difficulty, or at level 1 without player
                        // data.
                        if (gameMode != -1 || isNetworkGame || isOnlineGame) {
                            // leaving a match counts as a loss
                            if (isNetworkGame || isOnlineGame) {
                                statistics.onlinePlayed++;
                                statistics.onlineLost++;
                            } else {
                                statistics.localPlayed++;
                                statistics.localLost++;
                            }

                            sendCommand("LEAVE^");
                        } else {

                            int level = 1;
                            if (hasActivePlayer()) {
                                Settings settings = getSettings();
                                level = settings.difficulty;
                            }

                            statistics.singlePlayed[level]++;
                            statistics.singleLost[level]++;
                        }

                        saveStatistics();
                    }
                }).setNegativeButton(host.getContext().getString(R.string.generic_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        dialogOpen = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface arg0) {
                        dialogOpen = false;
                    }
                });

        AlertDialog alert = alertBuilder.create();
        alert.show();

    }

    /**
     * Creates the transparent in-game table material
     * @return The created material
     */
    public TextureRegion createTableMaterial() {

        // Loads ingame/transp3.png with plainShader, so plainShader must already exist.
        Assets assets = host.getAssets();

        RawWrapper2D matDescriptor = new RawWrapper2D(
                assets.loadImage("ingame/transp3.png"),
                0);

        return assets.create("InGameTraspMat", plainShader, matDescriptor);
    }

    public DealerPanel createMeldCardModel() {

        Assets cardManager = host.getAssets();

        float widthFactor = 1.5f;
        if (hasActivePlayer()) {
            Settings settings = getSettings();
            widthFactor = Globals.cardAspectRatios[settings.cardTypeIndex];
        }

        // Size vector of 12.5 / ratio by 12.5; with ratio 1.5 that is about 8.33 by 12.5. The same
        // width becomes the hand layout's column size.
        float cardW = 12.5f / widthFactor;
        DealerPanel tableModel = cardManager.createQuad(new Vector2(0, 0), new Vector2(cardW, 12.5f),
                new Vector2(1, 1), "VT", true);

        layoutCards(cardW);

        return tableModel;
    }

    /**
     * Creates the deck model
     * @return The created model
     */
    public DealerPanel createDeckModel() {

        Assets cardManager = host.getAssets();

        float widthFactor = 1.5f;
        if (hasActivePlayer()) {
            Settings settings = getSettings();
            widthFactor = Globals.cardAspectRatios[settings.cardTypeIndex];
        }

        // Deck cards use a 9 by 9 scale instead; with ratio 1.5 the vector is 6 by 9.
        DealerPanel tableModel = cardManager.createQuad(new Vector2(0, 0), new Vector2(9.0f / widthFactor, 9.0f),
                new Vector2(1, 1), "VT", true);

        return tableModel;
    }

    @Override
    public void onInvitationReceived(Invitation invitation) {
        // Sets the shared flag on BaseScreen before showing the dialog.
        BaseScreen.invitationPending = true;
        showInvitation();
    }

    public int getPoints(final int playerIndex) {
        if (players == null)
            return -1;

        if (players.size() < 2)
            return -1;

        // Returns -1 with fewer than two seats or an index of 2 or more; a negative index reaches
        // players.get and throws.
        if (playerIndex < 2) {
            return players.get(playerIndex).points;
        }

        return -1;
    }

    public boolean setCardType(final int selection) {

        // Resizes only when the selection changes and the stored type's ratio differs from the
        // settings' type; the new sizes come from the settings. reset passes the settings' own
        // index, so the two agree there.
        if (cardTypeIndex != selection && Globals.cardAspectRatios[cardTypeIndex] != Globals.cardAspectRatios[getSettings().cardTypeIndex]) {
            Assets cardManager = host.getAssets();

            float widthFactor = 1.5f;
            if (hasActivePlayer()) {
                Settings settings = getSettings();
                widthFactor = Globals.cardAspectRatios[settings.cardTypeIndex];
            }

            float cardW = 12.5f / widthFactor;
            cardManager.resizeQuad(new Vector2(0, 0), new Vector2(cardW, 12.5f),
                    new Vector2(1, 1), "VT", meldCardModel, true);
            resizeDeckModel(selection);
            layoutCards(cardW);
        }
        // Updated after resizeDeckModel, which still needs the old index for its comparison.
        cardTypeIndex = selection;
        return true;
    }


    public ArrayList<TextureRegion> buttonSprites = null;
    public ListModel backgroundLayer = null;
    public ListModel foregroundLayer = null;
    public ArrayList<TextureElement> panelElements = null;
    public ArrayList<TextureElement> dialogElements = null;
    public ListModel renderList = null;

    public int statusCode;
    public String statusText;
    public String pendingMessage;

    public String label;
    public Texture graphics = null;
    public ListModel layer = null;
    public DeckView cardSet = null;
    public Tween animator = null;
    public Tween secondAnimator = null;
    public Tween thirdAnimator = null;
    public Tween fourthAnimator = null;
    public ArrayList<TextureRegion> sprites = null;
    public ListModel overlayLayer = null;
    public TextureRegion firstSprite = null;
    public TextureRegion secondSprite = null;
    public TextureRegion thirdSprite = null;
    public TextureRegion fourthSprite = null;
    public TextureRegion fifthSprite = null;
    public float[] values = {0.0F, 0.0F, 0.0F, 0.0F, 0.0F};

    public TextureRegion pendingSprite = null;

    public String roomId;
    public String matchId;
    public String opponentId;
    public String opponentName;
    public String localPlayerId;
    public String localPlayerName;
    public Texture mainAsset = null;
    public Texture altAsset = null;
    public int selectedSlot = -1;
    public boolean paused = false;

    /**
     * After each trick, while the stock lasts, draws two cards from the top of the stock: the
     * first goes to the trick winner (currentPlayer) and the second to the other seat. Each card
     * takes two passes: one starts its animations, the next waits until it stops and puts it in
     * the hand.
     */
    public class DealSequenceAction extends Task {
        /**
         * sortedCards holds the human hand plus the new card in sorter order; originalCards holds
         * the hand as it was before.
         */
        public ArrayList<Card> sortedCards = null;
        public ArrayList<Card> originalCards = null;
        public CardComparator sorter = null;
        /**
         * Number of cards already placed in this step, from 0 to 2.
         */
        public int moveCount = 0;
        public boolean firstStep = true;

        public DealSequenceAction() {
            moveCount = 0;
            sortedCards = new ArrayList<>();
            originalCards = new ArrayList<>();
            sorter = new CardComparator();
        }

        @Override
        public Task getNext() {
            // The achievements check of type 0 (after each draw) runs every time the next action
            // is fetched, before the first queued action is returned.
            Achievements.getInstance().award(Game.this, 0);
            if (nextTasks.size() != 0) {
                return nextTasks.get(0);
            }
            return null;
        }

        /**
         * Both lists are cleared so no stale hand carries into the next draw.
         */
        @Override
        public void reset() {
            this.firstStep = true;
            this.moveCount = 0;
            setFinished(false);
            this.sortedCards.clear();
            this.originalCards.clear();
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            return true;
        }

        @Override
        public boolean update(float f) {
            if (isFinished()) {
                return true;
            }
            if (firstStep) {
                if (moveCount < 2) {
                    host.getSoundManager().play(Game.this.cardSoundName);
                    TCUIBaseText stockCountText = (TCUIBaseText) Game.this.tableLabels.get(5);
                    // The counter shows the stock size after this card leaves.
                    stockCountText.setText(Integer.toString(Game.this.deck.getCards().size() - 1));
                    stockCountText.refresh(host);
                    Card nextCard = Game.this.deck.getCards().get(Game.this.deck.getCards().size() - 1);
                    // toHuman 1 means the card goes to players[0]. With currentPlayer 0, move 0
                    // goes to players[0] and move 1 to players[1]; with currentPlayer 1 it is the
                    // other way round.
                    int toHuman = Game.this.currentPlayer == 1 ? 0 : 1;
                    if (moveCount % 2 != 0) {
                        toHuman = 1 - toHuman;
                    }
                    nextCard.slideTo(new Vector2(45.0f, 122.0f));
                    nextCard.showBack();
                    // The opponent's strategy hears about every drawn card: through markCardUsed
                    // when currentPlayer is 1, and markPlayed otherwise.
                    if (Game.this.currentPlayer == 1) {
                        Game.this.players.get(1).getStrategy().markCardUsed(nextCard);
                    } else {
                        Game.this.players.get(1).getStrategy().markPlayed(nextCard);
                    }
                    nextCard.fadeTo(0.5f);
                    int sortedIndex;
                    int row;
                    // Once autoMove is set, a card for players.get(0) is placed at its sorted
                    // position. The hand is rebuilt with the new card and sorted, and the card's
                    // index gives its slot. Slots run five per row, so index 7 gives row 1 and
                    // column cardXPositions[2].
                    if (toHuman == 1 && Game.this.autoMove) {
                        sortedCards.clear();
                        originalCards.clear();
                        List<Card> handCards = Game.this.players.get(0).getHand().getCards();
                        for (int i = 0; i < handCards.size(); i++) {
                            sortedCards.add(handCards.get(i));
                            originalCards.add(handCards.get(i));
                        }
                        sortedCards.add(nextCard);
                        Collections.sort(sortedCards, sorter);
                        // indexOf finds the new card itself, so its slot is its sorted position.
                        sortedIndex = sortedCards.indexOf(nextCard);
                        row = sortedIndex / 5;
                        // Card the cards already in hand to their new sorted positions
                        for (int i = 0; i < originalCards.size(); i++) {
                            for (int z = 0; z < sortedCards.size(); z++) {
                                // A comparator result of 0 is taken to mean the same card; setting
                                // z to the list size ends the search at the first match.
                                if (sorter.compare(originalCards.get(i), sortedCards.get(z)) == 0) {
                                    Card movedCard = originalCards.get(i);
                                    float[] yPosition = CardLayout.humanRowYs;
                                    float rowY = yPosition[0];
                                    if (z >= 5) {
                                        rowY = yPosition[1];
                                    }
                                    movedCard.turnTo(getCardDepth(z));
                                    movedCard.fadeTo(0.5f);
                                    movedCard.slideTo(new Vector2(Game.this.cardXPositions[z % 5], rowY));
                                    z = sortedCards.size();
                                }
                            }
                        }
                    } else {
                        sortedIndex = 0;
                        row = 0;
                    }
                    if (toHuman == 0 || !Game.this.autoMove) {
                        // Cards for players.get(1), and all cards before autoMove, go to the
                        // receiver's first free slot, so the row is that slot divided by five.
                        row = Game.this.players.get(1 - toHuman).findFreeSlot() / 5;
                    }
                    // The row, 0 or 1, picks the height on the receiving side.
                    float targetY = CardLayout.opponentRowYs[row];
                    if (toHuman == 1) {
                        targetY = CardLayout.humanRowYs[row];
                    } else {
                        nextCard.getCardView().setYaw(180.0f);
                    }
                    // While the last card is dealt, the stack counter and the image at
                    // tableLabels index 4 are hidden.
                    if (Game.this.deck.remainingCount() == 1) {
                        ((ElementNode) stockCountText.getNodes().get(0)).getItem().setVisible(false);
                        TCUIImage stockImage = (TCUIImage) Game.this.tableLabels.get(4);
                        ((ElementNode) stockImage.getNodes().get(0)).getItem().setVisible(false);
                    }
                    if (toHuman != 1) {
                        nextCard.hideFace();
                    }
                    // Without autoMove, or for seat 1, the card goes to the receiver's first free
                    // slot, in column slot % 5; slot 7, for example, is column 2 of row 1.
                    if (toHuman == 0 || !Game.this.autoMove) {
                        int receiver = 1 - toHuman;
                        nextCard.turnTo(getCardDepth(Game.this.players.get(receiver).findFreeSlot()));
                        nextCard.slideTo(new Vector2(Game.this.cardXPositions[Game.this.players.get(receiver).findFreeSlot() % 5], targetY));
                    }
                    if (toHuman == 1 && Game.this.autoMove) {
                        nextCard.turnTo(getCardDepth(sortedIndex));
                        nextCard.slideTo(new Vector2(Game.this.cardXPositions[sortedIndex % 5], targetY));
                    }
                }
                // firstStep turns false even when moveCount is 2, so the next update reaches the
                // finish branch.
                firstStep = false;
            } else if (moveCount == 2) {
                // trickCards was already emptied by PairComparisonStep; clearing it again keeps it
                // empty for the next turn.
                setFinished(true);
                Game.this.trickCards.clear();
                return true;
            } else {
                Card nextCard = Game.this.deck.getCards().get(Game.this.deck.getCards().size() - 1);
                // The card is read at the last index until drawCard removes it below, so the wait
                // keeps following the same card.
                if (!nextCard.getCardView().isMoving()) {
                    int i = Game.this.currentPlayer == 1 ? 0 : 1;
                    if (moveCount % 2 != 0) {
                        i = 1 - i;
                    }
                    // The card is inserted into the receiver's free slot. The human hand is then
                    // sorted if autoMove is on; for seat 1, shuffleIfFull runs.
                    Game.this.players.get(1 - i).insertCard(Game.this.players.get(1 - i).findFreeSlot(), nextCard);
                    if (i == 1 && Game.this.autoMove) {
                        Game.this.players.get(0).sortHand();
                    }
                    if (i == 0) {
                        Game.this.players.get(1).shuffleIfFull();
                    }
                    // drawCard runs only after the card is in the hand; its return value is not
                    // used.
                    Game.this.deck.drawCard();
                    firstStep = true;
                    moveCount++;
                }
            }
            return true;
        }
    }

    public class LargeTableSlots extends ListModel {
        // Draw order: deck cards, both hands, both players' last captured pair, then cards on the table
        @Override
        public ListItem getCard(int i) {
            int index = i;
            // With more than 34 stock cards, indexes 0 to 6 are the top seven cards (top first)
            // and 7 is the bottom card. With 3 to 34 cards, index 0 is the bottom card and 1 and 2
            // are the top two; with 2 or 1 cards, only those. Everything else follows after that
            // offset.
            if (Game.this.deck.getCards().size() > 34) {
                if (i <= 6) {
                    return Game.this.deck.getCards().get((Game.this.deck.getCards().size() - 1) - i);
                }
                if (i == 7) {
                    return Game.this.deck.getCards().get(0);
                }
                index = i - 8;
            }
            if (Game.this.deck.getCards().size() > 2 && Game.this.deck.getCards().size() <= 34) {
                if (i == 0) {
                    return Game.this.deck.getCards().get(0);
                }
                if (i == 1) {
                    return Game.this.deck.getCards().get(Game.this.deck.getCards().size() - 1);
                }
                if (i == 2) {
                    return Game.this.deck.getCards().get(Game.this.deck.getCards().size() - 2);
                }
                index -= 3;
            }
            if (Game.this.deck.getCards().size() == 2) {
                if (i == 0) {
                    return Game.this.deck.getCards().get(0);
                }
                if (i == 1) {
                    return Game.this.deck.getCards().get(Game.this.deck.getCards().size() - 1);
                }
                index -= 2;
            }
            if (Game.this.deck.getCards().size() == 1) {
                if (i == 0) {
                    return Game.this.deck.getCards().get(0);
                }
                index--;
            }
            if (!(Game.this.players == null || Game.this.players.size() == 0)) {
                if (index < Game.this.players.get(0).getHand().size()) {
                    return Game.this.players.get(0).getHand().get(index);
                }
                index -= Game.this.players.get(0).getHand().size();
                if (index < Game.this.players.get(1).getHand().size()) {
                    return Game.this.players.get(1).getHand().get(index);
                }
                index -= Game.this.players.get(1).getHand().size();
                // Only the two newest captured cards of each pile are listed, so earlier captures
                // are not drawn.
                if (Game.this.players.get(0).capturedCards.size() != 0) {
                    if (index == 0) {
                        return Game.this.players.get(0).capturedCards.get(Game.this.players.get(0).capturedCards.size() - 1);
                    }
                    if (index == 1) {
                        return Game.this.players.get(0).capturedCards.get(Game.this.players.get(0).capturedCards.size() - 2);
                    }
                    index -= 2;
                }
                if (Game.this.players.get(1).capturedCards.size() != 0) {
                    if (index == 0) {
                        return Game.this.players.get(1).capturedCards.get(Game.this.players.get(1).capturedCards.size() - 1);
                    }
                    if (index == 1) {
                        return Game.this.players.get(1).capturedCards.get(Game.this.players.get(1).capturedCards.size() - 2);
                    }
                    index -= 2;
                }
            }
            if (index < Game.this.trickCards.size()) {
                return Game.this.trickCards.get(index);
            }
            return null;
        }

        /**
         * getCount must add up the same section sizes that getCard skips over, or the last indexes
         * return null.
         */
        @Override
        public int getCount() {
            int i;
            if (Game.this.deck.getCards().size() > 34) {
                i = 8;
            } else if (Game.this.deck.getCards().size() <= 2 || Game.this.deck.getCards().size() > 34) {
                i = Game.this.deck.getCards().size() == 2 ? 2 : Game.this.deck.getCards().size() == 1 ? 1 : 0;
            } else {
                i = 3;
            }
            if (!(Game.this.players == null || Game.this.players.size() == 0)) {
                i = (i + Game.this.players.get(0).getHand().size()) + Game.this.players.get(1).getHand().size();
                if (Game.this.players.get(0).capturedCards.size() != 0) {
                    i += 2;
                }
                if (Game.this.players.get(1).capturedCards.size() != 0) {
                    i += 2;
                }
            }
            return i + Game.this.trickCards.size();
        }
    }

    /**
     * Draw list used by the scene. With more than 20 stock cards only stock cards are listed, top
     * first, and getCount reports 22 plus the trick. During the opening deal that covers the 20
     * cards RevealTrickTask moves (indexes 39 down to 20) and the next two.
     */
    public class MediumTableSlots extends ListModel {
        @Override
        public ListItem getCard(int i) {
            if (Game.this.deck.getCards().size() > 20) {
                return Game.this.deck.getCards().get((Game.this.deck.getCards().size() - 1) - i);
            }
            if (Game.this.deck.getCards().size() <= 2 || Game.this.deck.getCards().size() > 20) {
                if (Game.this.deck.getCards().size() == 2) {
                    if (i == 0) {
                        return Game.this.deck.getCards().get(0);
                    }
                    if (i == 1) {
                        return Game.this.deck.getCards().get(Game.this.deck.getCards().size() - 1);
                    }
                    i -= 2;
                } else if (Game.this.deck.getCards().size() == 1) {
                    if (i == 0) {
                        return Game.this.deck.getCards().get(0);
                    }
                    i--;
                }
            } else if (i == 0) {
                return Game.this.deck.getCards().get(0);
            } else {
                if (i == 1) {
                    return Game.this.deck.getCards().get(Game.this.deck.getCards().size() - 1);
                }
                i -= 2;
            }
            if (!(Game.this.players == null || Game.this.players.size() == 0)) {
                if (i < Game.this.players.get(0).getHand().size()) {
                    return Game.this.players.get(0).getHand().get(i);
                }
                i -= Game.this.players.get(0).getHand().size();
                if (i < Game.this.players.get(1).getHand().size()) {
                    return Game.this.players.get(1).getHand().get(i);
                }
                i -= Game.this.players.get(1).getHand().size();
                if (Game.this.players.get(0).capturedCards.size() != 0) {
                    if (i == 0) {
                        return Game.this.players.get(0).capturedCards.get(Game.this.players.get(0).capturedCards.size() - 1);
                    }
                    if (i == 1) {
                        return Game.this.players.get(0).capturedCards.get(Game.this.players.get(0).capturedCards.size() - 2);
                    }
                    i -= 2;
                }
                if (Game.this.players.get(1).capturedCards.size() != 0) {
                    if (i == 0) {
                        return Game.this.players.get(1).capturedCards.get(Game.this.players.get(1).capturedCards.size() - 1);
                    }
                    if (i == 1) {
                        return Game.this.players.get(1).capturedCards.get(Game.this.players.get(1).capturedCards.size() - 2);
                    }
                    i -= 2;
                }
            }
            if (i < Game.this.trickCards.size()) {
                return Game.this.trickCards.get(i);
            }
            return null;
        }

        @Override
        public int getCount() {
            int i;
            if (Game.this.deck.getCards().size() > 20) {
                i = 22;
            } else {
                // The stock contributes 2 entries with 3 to 20 cards, and its full size with 2 or
                // fewer.
                i = (Game.this.deck.getCards().size() <= 2 || Game.this.deck.getCards().size() > 20) ? Game.this.deck.getCards().size() : 2;
            }
            if (!(Game.this.players == null || Game.this.players.size() == 0)) {
                i = (i + Game.this.players.get(0).getHand().size()) + Game.this.players.get(1).getHand().size();
                if (Game.this.players.get(0).capturedCards.size() != 0) {
                    i += 2;
                }
                if (Game.this.players.get(1).capturedCards.size() != 0) {
                    i += 2;
                }
            }
            return i + Game.this.trickCards.size();
        }
    }

    /**
     * After a trick, slides the winner's two newest captured cards to x 150, beyond the 90-unit
     * table, on the winner's side. It also records in humanWonTrick whether seat 0 took this
     * trick, so at the end of a round the flag names the last trick's winner.
     */
    public class TurnEndAction extends Task {
        public boolean startPhase = true;

        @Override
        public Task getNext() {
            // Once the deck is empty, nextTasks index 1 is taken while both players still hold
            // cards and index 2 otherwise, so at least three next actions must be queued.
            if (Game.this.deck.getCards().size() == 0) {
                if (Game.this.players.get(0).hasCards() && Game.this.players.get(1).hasCards()) {
                    return this.nextTasks.get(1);
                }
                return this.nextTasks.get(2);
            } else if (this.nextTasks.size() != 0) {
                return this.nextTasks.get(0);
            } else {
                return null;
            }
        }

        @Override
        public void reset() {
            this.startPhase = true;
            setFinished(false);
            // Clearing humanWonTrick here means it describes only the trick just taken.
            humanWonTrick = false;
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            return true;
        }

        @Override
        public boolean update(float f) {
            if (isFinished()) {
                return true;
            }
            // currentPlayer is the trick winner here; PairComparisonStep set it and appended the
            // two cards.
            ArrayList<Card> cards = Game.this.players.get(Game.this.currentPlayer).capturedCards;
            Card firstCard = cards.get(cards.size() - 2);
            Card secondCard = cards.get(cards.size() - 1);
            if (this.startPhase) {
                host.getSoundManager().play(Game.this.cardSoundName);
                if (Game.this.currentPlayer == 1) {
                    humanWonTrick = false;
                } else {
                    humanWonTrick = true;
                }
                if (Game.this.currentPlayer == 1) {
                    firstCard.slideSlowly(new Vector2(150.0f, 170.0f));
                    secondCard.slideSlowly(new Vector2(150.0f, 170.0f));
                } else {
                    firstCard.slideSlowly(new Vector2(150.0f, 32.0f));
                    secondCard.slideSlowly(new Vector2(150.0f, 32.0f));
                }
                this.startPhase = false;
            } else if (!firstCard.getCardView().isMoving() && !secondCard.getCardView().isMoving()) {
                setFinished(true);
                this.startPhase = true;
            }
            return true;
        }
    }

    /** Handles the local player's turn, meld declarations and the opponent's reply. */
    public class HumanTurnTask extends Task {
        /** Seconds the opponent has waited before playing. */
        public float elapsed = 0.0F;
        /** Seconds left shown on the meld dialog's "OK" countdown. */
        public int okCountdown = -1;
        /** Seconds the current meld dialog has been shown. */
        public float holdTimer = 0.0F;
        /** True when the player touched the meld dialog to close it. */
        public boolean okTouched = false;
        /** Card chosen by the player, played on the next update. */
        public Card pressedCard = null;
        /** Meld currently shown in the dialog. */
        public Meld pendingMeld = null;
        /** True once both hands have been checked for melds. */
        public boolean meldsFound = false;
        /** True while melds are still being declared. */
        public boolean declaringMelds = false;

        /**
         * Takes a card choice from the local player, or the OK touch on a meld dialog, when a
         * pointer goes down. The chosen card is kept in pressedCard and played by the next update.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (isFinished()) {
                return true;
            }
            if (pressedCard == null) {
                // The pointer ID mask and shift read the same bits as the index constants used in
                // Game.onTouch.
                final int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
                event.getPointerCount();
                if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN
                        || (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {
                    if (pointerIndex > 1) {
                        return true;
                    }
                    // touchY is measured down from the top of the screen, unlike tableY below; the
                    // row tests convert the row heights into that direction.
                    float touchX = event.getX(pointerIndex) / pointerX;
                    float touchY = event.getY(pointerIndex) / pointerY;
                    // Scale touch coords to game-world coords for UI hit-testing
                    float tableX = event.getX(pointerIndex) / pointerX;
                    // Converts the touch to table units with y pointing up; the screen y is
                    // flipped and the camera centre is taken as mid-table. Example: screenHeight
                    // 800, pointerY 5, camera y 80, viewHeight 160, touch at y 800 gives 80 - 80 +
                    // 0 = 0.
                    float tableY = scrollList.getView().position.y - viewHeight / 2.0F + (screenHeight - event.getY(pointerIndex)) / pointerY;
                    if (pendingMeld != null) {
                        if (meldTexts.get(3).hitTest(0, (int) tableX, (int) tableY)) {
                            okTouched = true;
                        }
                        return true;
                    }
                    if (currentPlayer != 0) {
                        return true;
                    }
                    // A column is hit when x is within cardHalfWidth of its centre. With centres
                    // 9.44, 27.22 and so on and a half-width of 8.33, x 30 falls in column 1.
                    int hitCol = -1;
                    for (int column = 0; column < 5; column++) {
                        float columnX = cardXPositions[column];
                        if (touchX >= columnX - cardHalfWidth && touchX <= columnX + cardHalfWidth) {
                            hitCol = column;
                            // Setting the column to 5 stops the scan at the first column that
                            // matches.
                            column = 5;
                        }
                    }
                    if (hitCol != -1) {
                        // Row 0 at y 57.5 gives 160 - 45 = 115, so its band runs from 90 to 115
                        // measured from the top. Row 1 at y 32 gives 140.5 and a band from 115.5
                        // to 140.5.
                        float firstRowBottom = 160.0F - (CardLayout.humanRowYs[0] - 12.5F);
                        int hitRow;
                        if (touchY >= firstRowBottom - 25.0F && touchY <= firstRowBottom) {
                            hitRow = 0;
                        } else {
                            hitRow = -1;
                        }
                        float secondRowBottom = 160.0F - (CardLayout.humanRowYs[1] - 12.5F);
                        if (touchY >= secondRowBottom - 25.0F && touchY <= secondRowBottom) {
                            hitRow = 1;
                        }
                        if (hitRow != -1) {
                            // Slot = column + row * 5; column 3 of row 1, for example, is slot 8.
                            Card touched = players.get(0).board.cardAt(hitCol + hitRow * 5);
                            if (touched != null) {
                                if (trickCards.size() != 0) {
                                    Card firstCard = trickCards.get(0);
                                    // The lead suit must be followed when the hand holds it
                                    if (firstCard.getSuit() != touched.getSuit() && players.get(0).board.countOfSuit(firstCard.getSuit()) != 0) {
                                        showToast(host.getContext()
                                                .getString(R.string.game_invalid_move));
                                        return true;
                                    }
                                }
                                // The card is only recorded here; update moves it into the trick
                                // on the next frame.
                                pressedCard = touched;
                                // The card is sent to the other device only in network or online games.
                                if (gameMode != -1 || isNetworkGame || isOnlineGame) {
                                    sendCardPlay(pressedCard.getCode());
                                }
                                return true;
                            }
                        }
                    }
                }
            }
            // Returns false when no card was taken.
            return false;
        }

        /**
         * Each frame, update plays a card chosen by touch and runs the meld dialog. At the start
         * of a round it creates the seats and deals; it then finds and queues melds, and lets the
         * opponent's strategy play after half a second.
         */
        @Override
        public boolean update(float delta) {
            Card played = pressedCard;
            if (played != null) {
                // The chosen card becomes the next trick card and leaves the board; finishing lets
                // the following deal step slide it.
                trickCards.add(played);
                players.get(0).board.remove(pressedCard);
                setFinished(true);
                pressedCard = null;
                return true;
            }
            if (isFinished()) {
                return true;
            }
            // --- Jaldavan meld declaration confirm-countdown ---
            if (declaringMelds) {
                // A touch on OK closes the dialog, so the next meld, if any, is shown.
                if (okTouched) {
                    okTouched = false;
                    holdTimer = 0.0F;
                    pendingMeld = null;
                    meldDialogShown = false;
                    meldCards.setVisible(false);
                    meldDialogGroup.setVisible(meldDialogShown);
                }
                if (pendingMeld == null) {
                    holdTimer = 0.0F;
                    // The current player shows their meld first
                    if (players.get(currentPlayer).melds.size() != 0) {
                        pendingMeld = players.get(currentPlayer).melds.get(0);
                        players.get(currentPlayer).melds.remove(0);
                        showMeld(pendingMeld, currentPlayer);
                        TCUIBaseText okText = (TCUIBaseText) meldTexts.get(4);
                        // A local game waits for OK; other games show a three-second countdown.
                        if (gameMode == -1 && !isNetworkGame && !isOnlineGame) {
                            okText.setText("OK");
                        } else {
                            // Network mode: countdown
                            okText.setText("OK (3)");
                            okCountdown = 3;
                        }
                        okText.refresh(host);
                        meldDialogShown = true;
                        meldCards.setVisible(true);
                        meldDialogGroup.setVisible(meldDialogShown);
                    } else if (players.get(1 - currentPlayer).melds.size() != 0) {
                        pendingMeld = players.get(1 - currentPlayer).melds.get(0);
                        players.get(1 - currentPlayer).melds.remove(0);
                        showMeld(pendingMeld, 1 - currentPlayer);
                        TCUIBaseText okText = (TCUIBaseText) meldTexts.get(4);
                        okText.setText("OK");
                        okText.refresh(host);
                        meldDialogShown = true;
                        meldCards.setVisible(true);
                        meldDialogGroup.setVisible(meldDialogShown);
                    }
                }
                if (pendingMeld != null) {
                    if (gameMode != -1 || isNetworkGame || isOnlineGame) {
                        // Network mode: the dialog closes itself after three seconds
                        int okRemaining = 3 - (int) (holdTimer += delta);
                        if (okRemaining != okCountdown) {
                            okCountdown = okRemaining;
                            TCUIBaseText okText = (TCUIBaseText) meldTexts.get(4);
                            okText.setText("OK (" + Integer.toString(okCountdown) + ")");
                            okText.refresh(host);
                        }
                        if (holdTimer >= 3.0F) {
                            holdTimer = 0.0F;
                            okTouched = false;
                            pendingMeld = null;
                            meldDialogShown = false;
                            meldCards.setVisible(false);
                            meldDialogGroup.setVisible(meldDialogShown);
                        }
                    }
                }
            }
            if (playerCount == 1) {
                // An empty players list marks the start of a round.
                if (players.size() == 0) {
                    players.add(new Round("Human"));
                    if (gameMode == -1 && !isNetworkGame && !isOnlineGame) {
                        players.add(new Round("Droid"));
                    } else {
                        players.add(new Round(getSettings().multiplayerName));
                    }
                    if (hasActivePlayer() == true) {
                        // Solo games choose the strategy by difficulty 0 to 3, and any other level
                        // uses BonusStrategy. Network and online games use QueueStrategy.
                        if (gameMode == -1 && !isNetworkGame && !isOnlineGame) {
                            if (getSettings().difficulty == 0) { aiStrategy = new SimpleStrategy(); }
                            else if (getSettings().difficulty == 1) { aiStrategy = new GreedyStrategy(); }
                            else if (getSettings().difficulty == 2) { aiStrategy = new EvenStrategy(); }
                            else if (getSettings().difficulty == 3) { aiStrategy = new BalancedStrategy(); }
                            else { aiStrategy = new BonusStrategy(); }
                        } else {
                            aiStrategy = new QueueStrategy();
                        }
                    } else {
                        aiStrategy = new RandomStrategy();
                    }
                    // The strategy is reset with this screen before it is attached to seat 1.
                    aiStrategy.resetRound(Game.this);
                    players.get(1).setStrategy(aiStrategy);
                    // leadSuit still holds the suit left by the last compared trick, or -1 before
                    // any trick.
                    aiStrategy.setFavouredSuit(leadSuit);

                    // Deal ten cards to each player, alternating
                    for (int i = 0; i < 10; i++) {
                        // Cards alternate, starting with the player who leads, so each seat gets
                        // ten.
                        players.get(currentPlayer).addCard(deck.drawCard());
                        players.get(1 - currentPlayer).addCard(deck.drawCard());
                    }
                    if (autoMove) {
                        players.get(0).sortHand();
                    }
                }
                if (accusaEnabled) {
                    // Melds are searched once per turn; reset() clears meldsFound. The human's
                    // melds are also passed to the opponent seat's strategy.
                    if (meldsFound == false) {
                        // Both seats are searched once per reset; the meld dialog code above then
                        // removes declared melds from these lists one by one.
                        players.get(currentPlayer).findMelds();
                        players.get(1 - currentPlayer).findMelds();
                        if (players.get(0).melds.size() != 0) {
                            players.get(1).getStrategy().recordMelds(players.get(0).melds);
                        }
                        updateScoreLabels();
                        meldsFound = true;
                    }
                    // Wait while either player still has melds to declare
                    if (players.get(currentPlayer).melds.size() != 0) {
                        // The turn does not proceed while melds remain to declare or a dialog is
                        // still open.
                        declaringMelds = true;
                        return true;
                    }
                    if (players.get(1 - currentPlayer).melds.size() != 0 || pendingMeld != null) {
                        declaringMelds = true;
                        return true;
                    }
                    declaringMelds = false;
                }

                // The opponent plays after a short delay
                if (currentPlayer == 1) {
                    // The opponent waits for 0.5 seconds of accumulated frame time before
                    // choosing.
                    if ((elapsed += delta) < 0.5F) {
                        return true;
                    }
                    // The strategy is given the lead card, or null when it leads itself.
                    if (trickCards.size() == 0) {
                        aiStrategy.setCurrentPlay(null);
                    } else {
                        aiStrategy.setCurrentPlay(trickCards.get(0));
                    }
                    Card opponentCard = players.get(1).chooseCard();
                    // A null choice leaves the task running, so the strategy is asked again next
                    // frame, with the delay already passed.
                    if (opponentCard != null) {
                        trickCards.add(opponentCard);
                        setFinished(true);
                        elapsed = 0.0F;
                    }
                }
            }
            return true;
        }

        /**
         * Highlights the turn button of currentPlayer and clears every per-turn flag, so the meld
         * search runs again each turn.
         */
        @Override
        public void reset() {
            elapsed = 0.0F;
            holdTimer = 0.0F;
            setFinished(false);
            ((TCUIButton) turnButtons.get(currentPlayer)).setSelected(true);
            ((TCUIButton) turnButtons.get(1 - currentPlayer)).setSelected(false);

            pressedCard = null;
            pendingMeld = null;
            meldsFound = false;
            declaringMelds = false;
            okTouched = false;
        }

        @Override
        public Task getNext() {
            if (nextTasks.size() != 0) {
                return nextTasks.get(0);
            }
            return null;
        }
    }


    /** Picks the starting player and deals the cards from the deck to both hands. */
    public class RevealTrickTask extends Task {
        /**
         * Number of cards already dealt, from 0 to 19.
         */
        public int stepIndex = 0;
        /**
         * Milliseconds waited in a multiplayer game before dealing starts.
         */
        public float waitTime = 0.0F;
        public CardComparator cardComparator = null;
        /**
         * Human cards dealt so far, in sort order.
         */
        public ArrayList<Card> sortedCards = null;
        /**
         * The previous sorted arrangement, used to find and move the cards that shift.
         */
        public ArrayList<Card> lastSorted = null;
        /**
         * True when the next update should start a card; false while waiting for it to stop.
         */
        public boolean firstPass = true;
        /**
         * True once the starting player has been chosen for this deal.
         */
        public boolean initialized = false;
        /**
         * Stock index of the card being dealt, counting down from 39 to 20.
         */
        public int cardIndex;

        public RevealTrickTask() {
            deckReceived = false;
            dealDone = false;
            rematchReceived = false;
            cardIndex = 39;  // Start from last index
            stepIndex = 0;
            waitTime = 0.0F;
            // applyMatchSettings needs player data; when there is none at construction it returns
            // at once.
            applyMatchSettings();
            cardComparator = new CardComparator();
            sortedCards = new ArrayList<>();
            lastSorted = new ArrayList<>();
            clearPendingCardMessage();
        }

        @Override
        public boolean update(float delta) {
            if (isFinished()) {
                return true;
            }
            // One-time choice of the starting player
            if (!initialized) {
                if (getSettings() != null) {
                    if (getSettings().multiplayerMode == -1 && !getSettings().networkGame && !getSettings().onlineGame) {
                        // The starter alternates: random for the first round, then whichever seat
                        // did not start last time.
                        if (lastStarter == -1) {
                            currentPlayer = new Random().nextInt(2);
                        } else {
                            currentPlayer = 1 - lastStarter;  // Opposite of who started the last round
                        }
                        lastStarter = currentPlayer;
                    } else {
                        // The multiplayer deal waits one second of frame time before doing
                        // anything.
                        if ((waitTime += deltaSeconds * 1000.0F) < 1000.0F) {
                            return true;
                        }
                        gameMode = getSettings().multiplayerMode;
                        isOnlineGame = getSettings().onlineGame;
                        isNetworkGame = getSettings().networkGame;
                        // The device with multiplayerRole 1 sends its deck and goes on. The other
                        // device returns every frame until a DECK^ message sets deckReceived.
                        if (getSettings().multiplayerRole == 1) {
                            sendDeck();
                        } else if (!deckReceived) {
                            return true;
                        }
                        // players[0] is the local seat on each device, so role 1 starts as 0 and
                        // the other device as 1, and both agree that the role-1 device leads the
                        // first round.
                        if (lastStarter == -1) {
                            if (getSettings().multiplayerRole == 1) {
                                currentPlayer = 0;
                                lastStarter = 0;
                            } else {
                                currentPlayer = 1;
                                lastStarter = 1;
                            }
                        } else {
                            // Later rounds alternate the starter.
                            lastStarter = currentPlayer = 1 - lastStarter;
                        }
                    }
                } else {
                    if (lastStarter == -1) {
                        currentPlayer = new Random().nextInt(2);
                    } else {
                        currentPlayer = 1 - lastStarter;  // Opposite of who started the last round
                    }
                    lastStarter = currentPlayer;
                }
                initialized = true;
            }

            if (firstPass) {
                // 20 cards are dealt, stock indexes 39 down to 20.
                if (cardIndex >= 20) {
                    host.getSoundManager().play(cardSoundName);
                    TCUIBaseText stockCountText = (TCUIBaseText) tableLabels.get(5);
                    ((ElementNode) stockCountText.getNodes().get(0)).getAnimator().setEnabled(true);
                    // The counter shows 39 after the first card and 20 after the last.
                    stockCountText.setText(Integer.toString(40 - stepIndex - 1));
                    stockCountText.refresh(host);
                    ((ElementNode) ((TCUIImage) tableLabels.get(4)).getNodes().get(0)).getAnimator().setEnabled(true);
                    ((TCUIButton) turnButtons.get(0)).setSelected(false);
                    ((TCUIButton) turnButtons.get(1)).setSelected(false);
                    TCUIBaseText playerScoreText = (TCUIBaseText) tableLabels.get(3);
                    playerScoreText.setText(Integer.toString(playerScore));
                    playerScoreText.refresh(host);
                    // The opponent's score
                    TCUIBaseText opponentScoreText = (TCUIBaseText) tableLabels.get(1);
                    opponentScoreText.setText(Integer.toString(opponentScore));
                    opponentScoreText.refresh(host);
                    opponentScoreText.refresh(host);
                    updateScoreLabels();

                    Card dealtCard = deck.getCards().get(cardIndex);

                    // Side receiving this card; the deal alternates between the players
                    int toHuman;
                    // Same receiver rule as in DealSequenceAction: the first card goes to the seat
                    // that starts.
                    if (currentPlayer == 1) {
                        toHuman = 0;
                    } else {
                        toHuman = 1;
                    }
                    if (stepIndex % 2 == 1) {
                        toHuman = 1 - toHuman;
                    }

                    // slot = stepIndex / 2 gives 0 to 9 on each side, and cardIndex below 30 means
                    // step 10 or later, the second row. For example, step 13 is card 26 in slot 6,
                    // row 1, column 1.
                    int slot = stepIndex / 2;
                    float[] opponentRows = CardLayout.opponentRowYs;
                    float targetY = opponentRows[0];
                    if (cardIndex < 30) {
                        targetY = opponentRows[1];
                    }
                    if (toHuman == 1) {
                        float[] humanRows = CardLayout.humanRowYs;
                        targetY = humanRows[0];
                        if (cardIndex < 30) {
                            targetY = humanRows[1];
                        }
                    } else {
                        dealtCard.getCardView().setYaw(180.0F);
                    }
                    if (toHuman == 0 || !autoMove) {
                        dealtCard.turnTo(getCardDepth(slot));
                        dealtCard.slideTo(new Vector2(cardXPositions[slot % 5], targetY));
                        if (toHuman == 1) {
                            dealtCard.showBack();
                        }
                    }
                    // Sorted hand: the new card goes to its sorted slot and the others shift
                    if (toHuman == 1 && autoMove) {
                        // With autoMove, the human card is first sent toward (45, 100) at depth
                        // 24, then given its sorted slot in the same tick.
                        dealtCard.turnTo(24.0F);
                        dealtCard.slideTo(new Vector2(45.0F, 100.0F));
                        if (toHuman == 1) {
                            dealtCard.showBack();
                        }
                        dealtCard.fadeTo(0.25F);
                        sortedCards.add(dealtCard);
                        Collections.sort(sortedCards, cardComparator);
                        int sortedIndex = sortedCards.indexOf(dealtCard);
                        // Cards already dealt move to their new sorted slots: each one in the
                        // previous order is looked up in the new order.
                        for (int placed = 0; placed < lastSorted.size(); placed++) {
                            for (int sorted = 0; sorted < sortedCards.size(); sorted++) {
                                // A comparator result of 0 is taken as the same card. Setting sorted
                                // to the list size stops the search at the first match.
                                if (cardComparator.compare(lastSorted.get(placed), sortedCards.get(sorted)) == 0) {
                                    Card movedCard = lastSorted.get(placed);
                                    float[] humanRows = CardLayout.humanRowYs;
                                    float rowY = humanRows[0];
                                    if (sorted >= 5) {
                                        rowY = humanRows[1];
                                    }
                                    movedCard.turnTo(getCardDepth(sorted));
                                    movedCard.fadeTo(0.5F);
                                    movedCard.slideTo(new Vector2(cardXPositions[sorted % 5], rowY));
                                    sorted = sortedCards.size();
                                }
                            }
                        }
                        // lastSorted becomes the current order for the next card.
                        lastSorted.clear();
                        for (int sorted = 0; sorted < sortedCards.size(); sorted++) {
                            lastSorted.add(sortedCards.get(sorted));
                        }
                        float[] humanRows = CardLayout.humanRowYs;
                        float firstRowY = humanRows[0];
                        float sortedY = sortedIndex >= 5 ? humanRows[1] : firstRowY;
                        dealtCard.turnTo(getCardDepth(sortedIndex));
                        dealtCard.slideTo(new Vector2(cardXPositions[sortedIndex % 5], sortedY));
                    }
                }
                firstPass = false;
            } else {
                // cardIndex reaches 19 after the twentieth card, which ends the deal.
                if (cardIndex == 19) {
                    setFinished(true);
                    trickCards.clear();
                    return true;
                }
                // The next card starts only when the current one has stopped.
                if (!deck.getCards().get(cardIndex).getCardView().isMoving()) {
                    firstPass = true;
                    cardIndex--;
                    stepIndex++;
                }
            }
            return true;
        }

        @Override
        public Task getNext() {
            if (nextTasks.size() != 0) {
                // The dealt hand is checked for the type-0 achievements before control moves to
                // the next task. The dealt round begins the match that RoundScoringAction stops.
                Achievements.getInstance().award(Game.this, 0);
                sendMatchBeginEvent();
                return nextTasks.get(0);
            }
            return null;
        }

        /**
         * Resetting reruns the whole deal, including the choice of starter and, in multiplayer,
         * the wait for the deck.
         */
        @Override
        public void reset() {
            clearPendingCardMessage();
            sortedCards.clear();
            lastSorted.clear();
            firstPass = true;
            initialized = false;
            // Deal-round state
            deckReceived = false;
            dealDone = false;
            rematchReceived = false;
            cardIndex = 39;
            stepIndex = 0;
            waitTime = 0.0F;
            applyMatchSettings();
            setFinished(false);
        }

        /** Copies the mode flags of a network match into the screen. */
        public void applyMatchSettings() {
            if (getSettings() == null) {
                return;
            }
            // Single player keeps the flags that reset cleared.
            if (getSettings().multiplayerMode == -1 && !getSettings().networkGame && !getSettings().onlineGame) {
                return;
            }
            gameMode = getSettings().multiplayerMode;
            isOnlineGame = getSettings().onlineGame;
            isNetworkGame = getSettings().networkGame;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            return false;
        }
    }

    /**
     * Ends a round. The first update tallies each seat's points into the totals and fills the
     * score table. It then waits for the table to be closed (local games) or for five seconds
     * (other games), plays a result sound, and either shows the game-end panel or prepares the
     * next hand.
     */
    public class RoundScoringAction extends Task {
        /**
         * Seconds since the first update; 0 means the tally has not been done yet.
         */
        public float roundTimer = 0.0F;
        /**
         * Last second shown on the OK label.
         */
        public int okCountdown = 0;
        /**
         * Points of this round only; comparing the two picks the result sound.
         */
        public int playerRoundPoints = 0;
        public int opponentRoundPoints = 0;

        @Override
        public boolean update(float delta) {

            if (isFinished()) {
                return true;
            }

            if (roundTimer == 0.0F) {

                // First tick: tally the round and fill in the score table.

                playerRoundPoints = 0;
                opponentRoundPoints = 0;

                // The last trick's extra point goes to the seat that took it, and both thirds
                // counters restart.
                if (humanWonTrick) {
                    players.get(0).points++;

                    players.get(0).thirds = 0;
                    players.get(1).thirds = 0;

                } else {
                    players.get(1).points++;

                    players.get(1).thirds = 0;
                    players.get(0).thirds = 0;

                }

                updateScoreLabels();

                players.get(0).syncPointsToScore();
                players.get(1).syncPointsToScore();

                // Totals before this round.

                int playerPrevious = playerScore;
                int opponentPrevious = opponentScore;

                updateScoreLabels();
                // Every addition goes twice: playerRoundPoints and opponentRoundPoints hold only this
                // round and pick the sound below, while playerScore and opponentScore keep the game
                // totals that are checked against targetScore.
                playerRoundPoints += players.get(0).points;
                opponentRoundPoints += players.get(1).points;

                playerScore += players.get(0).points;
                opponentScore += players.get(1).points;

                // roundTableTexts needs at least 27 entries, up to index 26, and entries 9 to 26 used
                // here must be TCUIBaseText, or the cast fails.
                TCUIBaseText playerPreviousText = (TCUIBaseText) roundTableTexts.get(9);
                playerPreviousText.setText(Integer.toString(playerPrevious));
                playerPreviousText.refresh(host);

                TCUIBaseText opponentPreviousText = (TCUIBaseText) roundTableTexts.get(10);
                opponentPreviousText.setText(Integer.toString(opponentPrevious));
                opponentPreviousText.refresh(host);

                // With automatic tallying the score details are added too; otherwise they are shown as "X".

                if (accusaEnabled) {

                    // Example with accusa: playerScore 10, 4 points, kinds 2, 0 and 1, and meld
                    // values summing to 3 give a round of 10 and a total of 20.
                    playerRoundPoints += players.get(0).getScore().kind2Count;
                    opponentRoundPoints += players.get(1).getScore().kind2Count;

                    playerScore += players.get(0).getScore().kind2Count;
                    opponentScore += players.get(1).getScore().kind2Count;

                    TCUIBaseText playerThreesText = (TCUIBaseText) roundTableTexts.get(11);
                    playerThreesText.setText(Integer.toString(players.get(0).getScore().kind2Count));
                    playerThreesText.refresh(host);

                    TCUIBaseText opponentThreesText = (TCUIBaseText) roundTableTexts.get(12);
                    opponentThreesText.setText(Integer.toString(players.get(1).getScore().kind2Count));
                    opponentThreesText.refresh(host);

                    playerRoundPoints += players.get(0).getScore().kind1Count;
                    opponentRoundPoints += players.get(1).getScore().kind1Count;

                    playerScore += players.get(0).getScore().kind1Count;
                    opponentScore += players.get(1).getScore().kind1Count;

                    TCUIBaseText playerTwosText = (TCUIBaseText) roundTableTexts.get(13);
                    playerTwosText.setText(Integer.toString(players.get(0).getScore().kind1Count));
                    playerTwosText.refresh(host);

                    TCUIBaseText opponentTwosText = (TCUIBaseText) roundTableTexts.get(14);
                    opponentTwosText.setText(Integer.toString(players.get(1).getScore().kind1Count));
                    opponentTwosText.refresh(host);

                    playerRoundPoints += players.get(0).getScore().kind0Count;
                    opponentRoundPoints += players.get(1).getScore().kind0Count;

                    playerScore += players.get(0).getScore().kind0Count;
                    opponentScore += players.get(1).getScore().kind0Count;

                    TCUIBaseText playerAcesText = (TCUIBaseText) roundTableTexts.get(15);
                    playerAcesText.setText(Integer.toString(players.get(0).getScore().kind0Count));
                    playerAcesText.refresh(host);

                    TCUIBaseText opponentAcesText = (TCUIBaseText) roundTableTexts.get(16);
                    opponentAcesText.setText(Integer.toString(players.get(1).getScore().kind0Count));
                    opponentAcesText.refresh(host);

                    // Sum the four meld entries of each player.

                    int playerMelds = 0;
                    int opponentMelds = 0;

                    for (int suit = 0; suit < 4; suit++) {
                        playerMelds += players.get(0).getScore().meldFlags[suit];
                        opponentMelds += players.get(1).getScore().meldFlags[suit];
                    }

                    playerRoundPoints += playerMelds;
                    opponentRoundPoints += opponentMelds;

                    playerScore += playerMelds;
                    opponentScore += opponentMelds;

                    TCUIBaseText playerMeldsText = (TCUIBaseText) roundTableTexts.get(17);
                    playerMeldsText.setText(Integer.toString(playerMelds));
                    playerMeldsText.refresh(host);

                    TCUIBaseText opponentMeldsText = (TCUIBaseText) roundTableTexts.get(18);
                    opponentMeldsText.setText(Integer.toString(opponentMelds));
                    opponentMeldsText.refresh(host);

                } else {

                    // Without accusa, the four detail rows show "X" and nothing is added.
                    TCUIBaseText playerThreesText = (TCUIBaseText) roundTableTexts.get(11);
                    playerThreesText.setText("X");
                    playerThreesText.refresh(host);

                    TCUIBaseText opponentThreesText = (TCUIBaseText) roundTableTexts.get(12);
                    opponentThreesText.setText("X");
                    opponentThreesText.refresh(host);

                    TCUIBaseText playerTwosText = (TCUIBaseText) roundTableTexts.get(13);
                    playerTwosText.setText("X");
                    playerTwosText.refresh(host);

                    TCUIBaseText opponentTwosText = (TCUIBaseText) roundTableTexts.get(14);
                    opponentTwosText.setText("X");
                    opponentTwosText.refresh(host);

                    TCUIBaseText playerAcesText = (TCUIBaseText) roundTableTexts.get(15);
                    playerAcesText.setText("X");
                    playerAcesText.refresh(host);

                    TCUIBaseText opponentAcesText = (TCUIBaseText) roundTableTexts.get(16);
                    opponentAcesText.setText("X");
                    opponentAcesText.refresh(host);

                    TCUIBaseText playerMeldsText = (TCUIBaseText) roundTableTexts.get(17);
                    playerMeldsText.setText("X");
                    playerMeldsText.refresh(host);

                    TCUIBaseText opponentMeldsText = (TCUIBaseText) roundTableTexts.get(18);
                    opponentMeldsText.setText("X");
                    opponentMeldsText.refresh(host);
                }

                // Show the players' points for the round.

                TCUIBaseText playerPointsText = (TCUIBaseText) roundTableTexts.get(19);
                playerPointsText.setText(Integer.toString(players.get(0).points));
                playerPointsText.refresh(host);

                TCUIBaseText opponentPointsText = (TCUIBaseText) roundTableTexts.get(20);
                opponentPointsText.setText(Integer.toString(players.get(1).points));
                opponentPointsText.refresh(host);

                if (humanWonTrick) {

                    TCUIBaseText playerLastTrickText = (TCUIBaseText) roundTableTexts.get(21);
                    playerLastTrickText.setText(host.getContext().getString(R.string.game_result_yes));
                    playerLastTrickText.refresh(host);

                    TCUIBaseText opponentLastTrickText = (TCUIBaseText) roundTableTexts.get(22);
                    opponentLastTrickText.setText(host.getContext().getString(R.string.game_result_no));
                    opponentLastTrickText.refresh(host);

                } else {

                    TCUIBaseText playerLastTrickText = (TCUIBaseText) roundTableTexts.get(21);
                    playerLastTrickText.setText(host.getContext().getString(R.string.game_result_no));
                    playerLastTrickText.refresh(host);

                    TCUIBaseText opponentLastTrickText = (TCUIBaseText) roundTableTexts.get(22);
                    opponentLastTrickText.setText(host.getContext().getString(R.string.game_result_yes));
                    opponentLastTrickText.refresh(host);

                }

                // Show the total score so far.

                TCUIBaseText playerTotalText = (TCUIBaseText) roundTableTexts.get(23);
                playerTotalText.setText(Integer.toString(playerScore));
                playerTotalText.refresh(host);

                TCUIBaseText opponentTotalText = (TCUIBaseText) roundTableTexts.get(24);
                opponentTotalText.setText(Integer.toString(opponentScore));
                opponentTotalText.refresh(host);

                // Enable the button so the player can close the window.

                TCUIBaseText okText = (TCUIBaseText) roundTableTexts.get(26);

                // Non-local games start the OK countdown at 5.
                if ((gameMode == -1 && !isNetworkGame && !isOnlineGame)) {
                    okText.setText("OK");
                } else {
                    okText.setText("OK (5)");
                }

                okText.refresh(host);

                // roundTableShown holds the round screen open. Below, it is cleared only after the
                // wait, so a local game stays here until roundTableShown is cleared outside this
                // method.
                roundTableShown = true;

                roundTableGroup.setVisible(true);

                okCountdown = 5;

                // level picks the per-difficulty statistics entry; it is 1 without player data.
                int level = 1;

                if (hasActivePlayer()) {
                    Settings settings = getSettings();
                    level = settings.difficulty;
                }

                // Record the round points in the statistics.

                if ((gameMode == -1 && !isNetworkGame && !isOnlineGame)) {

                    // Statistics record only player 0's round points (playerRoundPoints), whatever
                    // the mode.
                    statistics.singlePoints[level] += playerRoundPoints;
                    statistics.singleTotalPoints[level] += playerRoundPoints;

                    totalPoints += playerRoundPoints;
                } else {

                    if ((!isNetworkGame && !isOnlineGame)) {
                        statistics.localPoints += playerRoundPoints;
                    } else {
                        statistics.onlinePoints += playerRoundPoints;
                        statistics.onlineTotalPoints += playerRoundPoints;
                    }

                    totalPoints += playerRoundPoints;
                }

            }

            roundTimer += delta;

            // Local games stay here while roundTableShown is set; other games count down five
            // seconds on the OK button.

            if ((gameMode == -1 && !isNetworkGame && !isOnlineGame)) {

                // A local game waits here, frame after frame, until onTouch's close area clears
                // roundTableShown.
                if (roundTableShown) {
                    return true;
                }

            } else if (roundTimer < 5.0F && roundTableShown) {

                // Example: a roundTimer of 2.3 gives 5 - 2 = 3, shown as "OK (3)".
                int time = 5 - (int) roundTimer;

                if (time != okCountdown) {

                    okCountdown = time;

                    TCUIBaseText okText = (TCUIBaseText) roundTableTexts.get(26);
                    okText.setText("OK (" + Integer.toString(okCountdown) + ")");
                    okText.refresh(host);
                }

                return true;
            }

            // Reached when roundTableShown was cleared or, in non-local games, after five seconds.
            roundTableShown = false;

            roundTableGroup.setVisible(false);

            // The game goes on: play a sound for the round result.

            if ((playerScore < targetScore && opponentScore < targetScore) ||
                    playerScore == opponentScore) {

                Achievements.getInstance().award(Game.this, 1);

                if (playerRoundPoints > opponentRoundPoints) {
                    host.getSoundManager().play(applauseSound);
                } else if (playerRoundPoints == opponentRoundPoints) {
                    host.getSoundManager().play(clapSound);
                } else {
                    host.getSoundManager().play(booSound);
                }

            }

            // Both reached the target with the same score.

            if (playerScore >= targetScore && opponentScore >= targetScore && playerScore == opponentScore) {

                if (!resultShown) {
                    resultShown = true;
                }

                host.getSoundManager().play(clapSound);

            }

            // The game is over: show the final result once.

            if ((playerScore >= targetScore || opponentScore >= targetScore) &&
                    playerScore != opponentScore && !newGameReady) {

                if (endOfGameMode == false) {

                    Achievements.getInstance().award(Game.this, 1);
                    Achievements.getInstance().award(Game.this, 2);

                    // collectAchievements fills achievementCount before it is added to the
                    // statistics and to totalPoints.
                    collectAchievements();

                    statistics.bonusPoints += achievementCount;
                    statistics.bonusTotalPoints += achievementCount;

                    totalPoints += achievementCount;

                    TCUIBaseText resultText = (TCUIBaseText) buttons.get(1);

                    int level = 1;

                    if (hasActivePlayer()) {
                        Settings settings = getSettings();
                        level = settings.difficulty;
                    }

                    if ((gameMode == -1 && !isNetworkGame && !isOnlineGame)) {
                        statistics.singlePlayed[level]++;
                    } else {

                        if ((!isNetworkGame && !isOnlineGame)) {
                            statistics.localPlayed++;
                        } else {
                            statistics.onlinePlayed++;
                        }
                    }

                    if (playerScore > opponentScore) {

                        host.getSoundManager().play(applauseSound);

                        resultText.setText(host.getContext().getString(R.string.menu_eg_won));

                        if ((gameMode == -1 && !isNetworkGame && !isOnlineGame)) {
                            statistics.singleWon[level]++;
                        } else {

                            if ((!isNetworkGame && !isOnlineGame)) {
                                statistics.localWon++;
                            } else {
                                statistics.onlineWon++;
                            }
                        }
                    } else {

                        host.getSoundManager().play(booSound);

                        resultText.setText(host.getContext().getString(R.string.menu_eg_lost));

                        if ((gameMode == -1 && !isNetworkGame && !isOnlineGame)) {
                            statistics.singleLost[level]++;
                        } else {

                            if ((!isNetworkGame && !isOnlineGame)) {
                                statistics.localLost++;
                            } else {
                                statistics.onlineLost++;
                            }
                        }
                    }

                    // Final score as player-opponent, for example "6-4".
                    TCUIBaseText scoreText = (TCUIBaseText) buttons.get(2);
                    scoreText.setText(Integer.toString(playerScore) + "-" + Integer.toString(opponentScore));

                    TCUIBaseText pointsText = (TCUIBaseText) buttons.get(7);
                    pointsText.setText(host.getContext().getString(R.string.menu_eg_pts) + " "
                            + Integer.toString(totalPoints));

                    coinSprite.setVisible(true);

                    gameEndGroup.setVisible(true);

                    endOfGameMode = true;

                    // Starts the achievement dialogs through the handler.
                    scheduleAchievementUpdate();
                }
                return true;

            }

            // Leaving the end-of-game screen starts a new game.

            if (endOfGameMode) {

                // Reached once newGameReady is set: the panel closes and all game-wide state is
                // reset.
                gameEndGroup.setVisible(false);

                endOfGameMode = false;

                playerScore = 0;
                opponentScore = 0;

                resultShown = false;

                totalPoints = 0;

                // A new game: the achievements earned in the last one are not shown again.
                Achievements.getInstance().reset();
                achievementCount = 0;
                achievementIndexes.clear();
                achievementCursor = -1;

                // The turn advances only when the current seat is not local multiplayer (id -1),
                // not a network game and not a Play Games game.
                if (getSettings().multiplayerMode == -1 &&
                        getSettings().networkGame == false &&
                        getSettings().onlineGame == false) {
                    advanceTurn();
                }

            }

            // Prepare the table for the next hand.

            players.clear();

            // With players cleared, HumanTurnTask creates the seats and deals again; the stock
            // gets all 40 cards back and is restacked.
            deck.setCards(deckCards);

            deck.reset();

            resetCardPositions();

            // newGameReady is consumed here.
            newGameReady = false;

            setFinished(true);

            return true;

        }

        @Override
        public Task getNext() {

            if (nextTasks.size() != 0) {
                // Every round that ends sends the match-stop event.
                sendMatchStopEvent();
                return nextTasks.get(0);
            } else {
                return null;
            }

        }

        @Override
        public void reset() {

            // roundTimer returns to 0, so the next round's first update tallies again.
            okCountdown = 5;

            roundTimer = 0.0F;

            playerRoundPoints = 0;
            opponentRoundPoints = 0;

            this.setFinished(false);

        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            return true;
        }

    }

    /**
     * Action task that compares the two played cards, determines the trick winner,
     * awards points (with sound effects), then resets for the next trick.
     */
    public class PairComparisonStep extends Task {
        public float elapsed = 0f;

        @Override
        public void reset() {
            elapsed = 0f;
            setFinished(false);
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            return true;
        }

        @Override
        public Task getNext() {
            if (nextTasks.size() != 0) {
                return nextTasks.get(0);
            }
            return null;
        }

        @Override
        public boolean update(float deltaTime) {
            // Waits half a second with both cards on the table.
            elapsed += deltaTime;
            if (elapsed < 0.5f) return true;

            trickWinner = -1;
            // leadSuit is taken from the first trick card.
            leadSuit = trickCards.get(0).suit;
            boolean followedSuit = false;
            Card card0 = trickCards.get(0);
            Card card1 = trickCards.get(1);

            if (players.get(1).getStrategy() != null) {
                players.get(1).getStrategy().markTrickPlayed(card0, card1);
            }

            if (card0.getSuit() == leadSuit) {
                if (card1.getSuit() == leadSuit) {
                    followedSuit = true;
                    // With the same suit, the higher getPointValue wins and a tie goes to the
                    // second card; a card of another suit loses to the lead.
                    if (card0.getPointValue() > card1.getPointValue()) {
                        trickWinner = 0;
                    } else {
                        trickWinner = 1;
                    }
                } else {
                    trickWinner = 0;
                }
            } else {
                if (card1.getSuit() == leadSuit) {
                    trickWinner = 1;
                    followedSuit = true;
                } else if (card1.getSuit() == card0.getSuit()) {
                    followedSuit = true;
                    if (card0.getPointValue() > card1.getPointValue()) {
                        trickWinner = 0;
                    } else {
                        trickWinner = 1;
                    }
                } else {
                    trickWinner = 0;
                }
            }

            // When seat 1 led and the suit was followed, and neither the lead card's rank is 0, 1
            // or 2 nor the reply's rank is 0, seat 1's strategy records the led suit.
            if (currentPlayer == 1 &&
                    followedSuit &&
                    trickCards.get(0).getRank() != 2 &&
                    trickCards.get(0).getRank() != 1 &&
                    trickCards.get(0).getRank() != 0 &&
                    trickCards.get(1).getRank() != 0) {
                players.get(currentPlayer).getStrategy().markSuitLed(trickCards.get(0).getSuit());
            }

            // Winner 1 means the second player took the trick. Example: leader 0 and trickWinner 1 give
            // currentPlayer 1.
            if (trickWinner != 0) {
                currentPlayer = 1 - currentPlayer;
            }

            ((TCUIButton) turnButtons.get(currentPlayer)).setSelected(true);
            ((TCUIButton) turnButtons.get(1 - currentPlayer)).setSelected(false);
            // Both cards go on the winner's pile before addPoints, so its counts include this
            // trick.
            players.get(currentPlayer).capturedCards.add(trickCards.get(0));
            players.get(currentPlayer).capturedCards.add(trickCards.get(1));

            // currentPlayer now names the winner. When seat 1 wins a trick in which the suit was
            // not followed, its strategy records the lead suit with markSuitVoid.
            if (currentPlayer == 1 && !followedSuit) {
                players.get(currentPlayer).getStrategy().markSuitVoid(trickCards.get(0).getSuit());
            }

            // addPoints gets the number of aces and the number of scoring cards in the trick,
            // summed from the int results of isAce and isScoring.
            players.get(currentPlayer).addPoints(
                    trickCards.get(0).isAce() + trickCards.get(1).isAce(),
                    trickCards.get(0).isScoring() + trickCards.get(1).isScoring()
            );

            // Sounds play only while the stock has cards: applause when the trick holds an ace and
            // a scoring card, a clap for a single ace with no scoring card.
            if (trickCards.get(0).isAce() + trickCards.get(1).isAce() >= 1 &&
                    trickCards.get(0).isScoring() + trickCards.get(1).isScoring() > 0 &&
                    deck.getCards().size() != 0) {
                host.getSoundManager().play(applauseSound);
            } else if (trickCards.get(0).isAce() + trickCards.get(1).isAce() == 1 &&
                    deck.getCards().size() != 0) {
                host.getSoundManager().play(clapSound);
            }

            updateScoreLabels();
            // Clearing the trick leaves the table empty for the next turn; TurnEndAction reads the
            // captured pile instead.
            trickCards.clear();
            setFinished(true);
            elapsed = 0f;
            return true;
        }
    }

    /**
     * Action task that compares the two played cards against the suit kept in
     * leadSuit, gives both cards to the winner and plays a sound for high totals.
     */
    public class PairScoringStep extends Task {
        public float elapsed = 0f;

        @Override
        public void reset() {
            elapsed = 0f;
            setFinished(false);
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            return true;
        }

        @Override
        public Task getNext() {
            if (nextTasks.size() != 0) {
                return nextTasks.get(0);
            }
            return null;
        }

        /**
         * Same flow as PairComparisonStep, but without the strategy's suit records or a score
         * label refresh.
         */
        @Override
        public boolean update(float deltaTime) {
            elapsed += deltaTime;
            if (elapsed < 0.5f) return true;

            // Unlike PairComparisonStep, leadSuit is not reset here, so the suit kept from
            // the deal decides.
            trickWinner = -1;
            Card card0 = trickCards.get(0);
            Card card1 = trickCards.get(1);

            if (players.get(1).getStrategy() != null) {
                players.get(1).getStrategy().markTrickPlayed(card0, card1);
            }

            if (card0.getSuit() == leadSuit) {
                if (card1.getSuit() == leadSuit) {
                    if (card0.getPointValue() > card1.getPointValue()) {
                        trickWinner = 0;
                    } else {
                        trickWinner = 1;
                    }
                } else {
                    trickWinner = 0;
                }
            } else {
                if (card1.getSuit() == leadSuit) {
                    trickWinner = 1;
                } else if (card1.getSuit() != card0.getSuit()) {
                    trickWinner = 0;
                } else if (card0.getPointValue() > card1.getPointValue()) {
                    trickWinner = 0;
                } else {
                    trickWinner = 1;
                }
            }

            if (trickWinner != 0) {
                currentPlayer = 1 - currentPlayer;
            }

            ((TCUIButton) turnButtons.get(currentPlayer)).setSelected(true);
            ((TCUIButton) turnButtons.get(1 - currentPlayer)).setSelected(false);
            players.get(currentPlayer).capturedCards.add(trickCards.get(0));
            players.get(currentPlayer).capturedCards.add(trickCards.get(1));

            players.get(currentPlayer).addPoints(
                    trickCards.get(0).isAce() + trickCards.get(1).isAce(),
                    trickCards.get(0).isScoring() + trickCards.get(1).isScoring()
            );

            if (trickCards.get(0).isAce() + trickCards.get(1).isAce() >= 21 &&
                    deck.getCards().size() != 0) {
                host.getSoundManager().play(applauseSound);
            } else if (trickCards.get(0).isAce() + trickCards.get(1).isAce() >= 13 &&
                    deck.getCards().size() != 0) {
                host.getSoundManager().play(clapSound);
            }

            trickCards.clear();
            setFinished(true);
            elapsed = 0f;
            return true;
        }
    }

    /**
     * Action task that picks the starting player, deals six cards one at a time
     * and then sets aside the card whose suit is kept in leadSuit.
     */
    public class DealSequenceStep extends Task {
        /**
         * True when the next update should start a card.
         */
        public boolean firstPass = true;
        /**
         * True once the starting player is chosen.
         */
        public boolean starterChosen = false;
        /**
         * Stock index of the card in hand, counting down from 39.
         */
        public int cardIndex;
        /**
         * Number of cards already handled.
         */
        public int stepIndex = 0;
        /**
         * Milliseconds waited in a multiplayer game.
         */
        public float tempTime = 0.0f;

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            return false;
        }

        public DealSequenceStep() {
            deckReceived = false;
            dealDone = false;
            rematchReceived = false;
            cardIndex = 39;
            stepIndex = 0;
            tempTime = 0.0f;
            captureState();
        }

        @Override
        public Task getNext() {
            if (nextTasks.size() != 0) {
                return nextTasks.get(0);
            }
            return null;
        }

        @Override
        public boolean update(float deltaTime) {
            if (isFinished()) return true;

            if (!starterChosen) {
                if (getSettings() != null) {
                    if (getSettings().multiplayerMode == -1 && !getSettings().networkGame && !getSettings().onlineGame) {
                        if (lastStarter == -1) {
                            currentPlayer = new Random().nextInt(2);
                        } else {
                            currentPlayer = 1 - lastStarter;
                        }
                        lastStarter = currentPlayer;
                    } else {
                        tempTime += deltaSeconds * 1000.0F;
                        if (tempTime < 1000) return true;
                        gameMode = getSettings().multiplayerMode;
                        isOnlineGame = getSettings().onlineGame;
                        isNetworkGame = getSettings().networkGame;

                        // The seat with multiplayerRole 1 clears the trick and leads first;
                        // any other seat waits for deckReceived and starts as player 1.
                        if (getSettings().multiplayerRole == 1) {
                            sendDeck();
                        } else if (!deckReceived) {
                            return true;
                        }

                        if (lastStarter == -1) {
                            if (getSettings().multiplayerRole == 1) {
                                currentPlayer = 0;
                            } else {
                                currentPlayer = 1;
                            }
                            lastStarter = currentPlayer;
                        } else {
                            currentPlayer = 1 - lastStarter;
                            lastStarter = currentPlayer;
                        }
                    }
                } else {
                    if (lastStarter == -1) {
                        currentPlayer = new Random().nextInt(2);
                    } else {
                        currentPlayer = 1 - lastStarter;
                    }
                    lastStarter = currentPlayer;
                }
                starterChosen = true;
            }

            if (firstPass) {
                // Six cards, indexes 39 to 34, go alternately to the two seats, into columns 2, 1
                // and 0. Step 4, for example, is card 35, placed in column 0.
                if (cardIndex >= 34) {
                    host.getSoundManager().play(cardSoundName);
                    TCUIBaseText labelText = (TCUIBaseText) tableLabels.get(5);
                    ((ElementNode) labelText.getNodes().get(0)).getAnimator().setEnabled(true);
                    labelText.setText(Integer.toString(40 - stepIndex - 1));
                    labelText.refresh(host);

                    ((ElementNode) ((TCUIImage) tableLabels.get(4)).getNodes().get(0)).getAnimator().setEnabled(true);
                    ((TCUIButton) turnButtons.get(0)).setSelected(false);
                    ((TCUIButton) turnButtons.get(1)).setSelected(false);

                    TCUIBaseText scoreText0 = (TCUIBaseText) tableLabels.get(1);
                    // In single player at difficulty 4, both score labels show "??".
                    if (gameMode == -1 && !isNetworkGame && !isOnlineGame && hasActivePlayer() && getSettings().difficulty == 4) {
                        scoreText0.setText("??");
                    } else {
                        scoreText0.setText("0");
                    }
                    scoreText0.refresh(host);

                    TCUIBaseText scoreText1 = (TCUIBaseText) tableLabels.get(3);
                    if (gameMode == -1 && !isNetworkGame && !isOnlineGame && hasActivePlayer() && getSettings().difficulty == 4) {
                        scoreText1.setText("??");
                    } else {
                        scoreText1.setText("0");
                    }
                    scoreText1.refresh(host);

                    updateScoreLabels();

                    Card cardToDeal = deck.getCards().get(cardIndex);
                    int dealTarget;
                    if (currentPlayer == 1) {
                        dealTarget = 0;
                    } else {
                        dealTarget = 1;
                    }

                    // cards alternate between the two players
                    if (stepIndex % 2 == 1) {
                        dealTarget = 1 - dealTarget;
                    }

                    int cardAreaIndex = stepIndex / 2;
                    float dealYPos = 170;
                    if (dealTarget == 1) {
                        dealYPos = 32;
                    } else {
                        cardToDeal.getCardView().setYaw(180.0f);
                    }
                    cardToDeal.slideTo(new Vector2(cardXPositions[2 - cardAreaIndex], dealYPos));

                    if (dealTarget == 1) {
                        cardToDeal.showBack();
                    }
                } else if (cardIndex == 33) {
                    // Card 33 sets leadSuit, is turned to 1.5 and is moved first toward column 1
                    // and then to x 5.
                    host.getSoundManager().play(cardSoundName);
                    Card setAsideCard = deck.getCards().get(33);
                    leadSuit = setAsideCard.getSuit();
                    setAsideCard.slideTo(new Vector2(cardXPositions[1], 120));
                    setAsideCard.showBack();
                    setAsideCard.turnTo(1.5f);
                    setAsideCard.rotateBack();
                    setAsideCard.slideTo(new Vector2(5, 120));
                }
                firstPass = false;
            } else {
                // cardIndex 32 means the six cards and the set-aside card are done.
                if (cardIndex == 32) {
                    setFinished(true);
                    trickCards.clear();
                    return true;
                }

                Card cardToFinish = deck.getCards().get(cardIndex);
                if (!cardToFinish.getCardView().isMoving()) {
                    // the set-aside card goes to the bottom of the deck
                    if (cardIndex == 33) {
                        // Once the card has stopped, it moves to index 0, the bottom of the stock,
                        // so draws from the last index reach it last.
                        deck.getCards().remove(33);
                        deck.getCards().add(0, cardToFinish);
                    }
                    firstPass = true;
                    cardIndex--;
                    stepIndex++;
                }
            }
            return true;
        }

        @Override
        public void reset() {
            firstPass = true;
            starterChosen = false;
            deckReceived = false;
            dealDone = false;
            rematchReceived = false;
            cardIndex = 39;
            stepIndex = 0;
            tempTime = 0.0f;
            captureState();
            setFinished(false);
        }

        public void captureState() {
            if (getSettings() == null) return;

            if (getSettings().multiplayerMode == -1 && !getSettings().networkGame && !getSettings().onlineGame) {
                return;
            }

            gameMode = getSettings().multiplayerMode;
            isOnlineGame = getSettings().onlineGame;
            isNetworkGame = getSettings().networkGame;
        }
    }

    public class ScoreUpdateAction extends Task {

        public boolean firstTick = true;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            return true;
        }

        @Override
        public boolean update(float delta) {

            if (isFinished()) return true;

            // Score Update
            TCUIBaseText score = (TCUIBaseText) tableLabels.get(1 + 2 * (1 - currentPlayer));
            // The label index is 1 + 2 * (1 - currentPlayer): 3 for seat 0, 1 for seat 1. Outside
            // single player at difficulty 4, the winner's label shows its points when they
            // changed; at difficulty 4, the labels update only when 2 or fewer stock cards remain.
            if (gameMode != -1 || isNetworkGame || isOnlineGame || getSettings().difficulty != 4) {
                if (players.get(currentPlayer).hasChanged()) {
                    score.setText(Integer.toString(players.get(currentPlayer).points));
                    score.refresh(host);
                }
            } else {
                if (Game.this.deck.remainingCount() <= 2) {
                    score.setText(Integer.toString(players.get(currentPlayer).points));
                    score = (TCUIBaseText) tableLabels.get(3);
                    score.setText(Integer.toString(players.get(0).points));
                    score.refresh(host);
                }
            }

            players.get(currentPlayer).addPoints(0, 0);
            updateScoreLabels();

            ArrayList<Card> playerCards = players.get(currentPlayer).capturedCards;
            // The winner's two newest captured cards then slide off, as in TurnEndAction.
            Card firstCard = playerCards.get(playerCards.size() - 2);
            Card secondCard = playerCards.get(playerCards.size() - 1);


            if (firstTick) {
                host.getSoundManager().play(cardSoundName);

                if (currentPlayer == 1) {
                    firstCard.slideSlowly(new Vector2(150, 170));
                    secondCard.slideSlowly(new Vector2(150, 170));
                } else {
                    firstCard.slideSlowly(new Vector2(150, 32));
                    secondCard.slideSlowly(new Vector2(150, 32));
                }

                firstTick = false;

            } else {

                if (!firstCard.getCardView().isMoving() && !secondCard.getCardView().isMoving()) {
                    setFinished(true);
                    firstTick = true;
                }

            }
            return true;
        }

        @Override
        public Task getNext() {
            // Once the deck is empty, the following step is chosen by hand state. Index 1 is used
            // while both players still hold cards, otherwise index 2, so nextTasks must then
            // contain at least three entries.
            if (Game.this.deck.getCards().size() == 0) {
                if (players.get(0).hasCards() && players.get(1).hasCards()) {
                    Task nextAction = nextTasks.get(1);
                    return nextAction;
                } else {
                    Task nextAction = nextTasks.get(2);
                    return nextAction;
                }
            } else {
                if (nextTasks.size() != 0) {
                    Task nextAction = nextTasks.get(0);
                    return nextAction;
                } else return null;
            }
        }

        @Override
        public void reset() {
            firstTick = true;
            setFinished(false);
        }

    }

    /**
     * Three-card variant of HumanTurnTask. It deals three cards to each seat when the seats are
     * created, and accepts touches only on the first three columns of a single row.
     */
    public class TouchSelectAction extends Task {

        public float updateOffset = 0;
        public Card selectedCard = null;

        @Override
        public boolean onTouch(View view, MotionEvent event) {

            if (isFinished()) return true;

            if (currentPlayer == 0 && selectedCard == null) {

                int touchIndex = (event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
                int touchCount = event.getPointerCount();

                // Only a first or an additional finger going down selects a card
                if (((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN)
                        || ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN)) {

                    if (touchIndex > 1) return true;

                    // y is measured from the top in units and is not flipped, so the band from
                    // 115.5 to 140.5 is the same one HumanTurnTask uses for row 1.
                    float x = event.getX(touchIndex) / pointerX;
                    float y = event.getY(touchIndex);
                    y = y / pointerY;

                    if (x >= (cardXPositions[0] - cardHalfWidth) && x <= cardXPositions[0] + cardHalfWidth) {
                        if ((y >= 115.5) && (y <= 140.5)) {
                            Card curCard = players.get(0).board.cardAt(0);
                            if (curCard != null) {
                                selectedCard = curCard;

                                if (gameMode != -1 || isNetworkGame || isOnlineGame)
                                    sendCardPlay(selectedCard.getCode());
                                return true;
                            }
                        }
                    }

                    if (x >= (cardXPositions[1] - cardHalfWidth) && x <= cardXPositions[1] + cardHalfWidth) {
                        if ((y >= 115.5) && (y <= 140.5)) {
                            Card curCard = players.get(0).board.cardAt(1);
                            if (curCard != null) {
                                selectedCard = curCard;

                                if (gameMode != -1 || isNetworkGame || isOnlineGame)
                                    sendCardPlay(selectedCard.getCode());
                                return true;
                            }
                        }
                    }

                    if (x >= (cardXPositions[2] - cardHalfWidth) && x <= cardXPositions[2] + cardHalfWidth) {
                        if ((y >= 115.5) && (y <= 140.5)) {
                            Card curCard = players.get(0).board.cardAt(2);
                            if (curCard != null) {
                                selectedCard = curCard;

                                if (gameMode != -1 || isNetworkGame || isOnlineGame)
                                    sendCardPlay(selectedCard.getCode());
                                return true;
                            }
                        }
                    }

                }

            }

            return false;
        }

        @Override
        public boolean update(float delta) {

            if (selectedCard != null) {
                trickCards.add(selectedCard);
                players.get(0).board.remove(selectedCard);
                setFinished(true);
                selectedCard = null;
                return true;
            }

            if (isFinished()) return true;

            if (playerCount == 1) {

                if (players.size() == 0) {
                    players.add(new Round("Human"));
                    if (gameMode == -1 && !isNetworkGame && !isOnlineGame)
                        players.add(new Round("Droid"));
                    else
                        players.add(new Round(getSettings().multiplayerName));

                    if (hasActivePlayer()) {
                        if (gameMode == -1 && !isNetworkGame && !isOnlineGame) {
                            // Here difficulty 0 uses the base CardStrategy; without player data,
                            // EvenStrategy is used.
                            if (getSettings().difficulty == 0)
                                aiStrategy = new CardStrategy();
                            else if (getSettings().difficulty == 1)
                                aiStrategy = new GreedyStrategy();
                            else if (getSettings().difficulty == 2)
                                aiStrategy = new EvenStrategy();
                            else if (getSettings().difficulty == 3)
                                aiStrategy = new BalancedStrategy();
                            else
                                aiStrategy = new BonusStrategy();
                        } else
                            aiStrategy = new QueueStrategy();
                    } else
                        aiStrategy = new EvenStrategy();
                    aiStrategy.resetRound(Game.this);
                    players.get(1).setStrategy(aiStrategy);
                    // The favoured suit comes from trickWinner here, which is -1 before any trick.
                    aiStrategy.setFavouredSuit(trickWinner);
                    for (int m = 0; m < 3; m++) {
                        players.get(currentPlayer).addCard(Game.this.deck.drawCard());
                        players.get(1 - currentPlayer).addCard(Game.this.deck.drawCard());
                    }
                }

                // Same 0.5-second delay before the opponent plays.
                if (currentPlayer == 1) {
                    updateOffset += delta;
                    if (updateOffset < 0.5f)
                        return true;

                    if (trickCards.size() == 0)
                        aiStrategy.setCurrentPlay(null);
                    else
                        aiStrategy.setCurrentPlay(trickCards.get(0));
                    Card card = players.get(1).chooseCard();
                    if (card != null) {
                        trickCards.add(card);
                        setFinished(true);
                        updateOffset = 0;
                    }
                }
            }

            return true;
        }

        @Override
        public void reset() {
            updateOffset = 0;
            setFinished(false);
            ((TCUIButton) turnButtons.get(currentPlayer)).setSelected(true);
            ((TCUIButton) turnButtons.get(1 - currentPlayer)).setSelected(false);
            selectedCard = null;
        }

        @Override
        public Task getNext() {
            if (nextTasks.size() != 0) {
                Task nextAction = nextTasks.get(0);
                return nextAction;
            } else return null;
        }
    }

    /**
     * Draws two cards from the top of the stock into the hands, winner first. Each card is placed
     * at cardXPositions indexed by the receiver's free slot, so the receivers' free slots must be
     * below 5.
     */
    public class SweepLeftAction extends Task {

        public int part = 0;
        public boolean firstTick = true;

        public SweepLeftAction() {
            part = 0;
        }

        @Override
        public boolean update(float delta) {

            if (isFinished()) return true;

            // first half of the animation
            if (firstTick) {
                // action sound
                if (part < 2) {
                    host.getSoundManager().play(cardSoundName);

                    // remaining cards label
                    TCUIBaseText text = (TCUIBaseText) tableLabels.get(5);
                    text.setText(Integer.toString(Game.this.deck.getCards().size() - 1));
                    text.refresh(host);

                    // current card from Deck
                    Card card = Game.this.deck.getCards().get(Game.this.deck.getCards().size() - 1);
                    // turn 1 means players[0] receives. With currentPlayer 0, player is 1, so part
                    // 0 goes to players[0] and part 1 to players[1].
                    int player = 0;
                    if (currentPlayer != 1)
                        player = 1;
                    int turn;
                    if (part % 2 == 1)
                        turn = 1 - player;
                    else
                        turn = player;

                    float y = 170;
                    if (turn == 1) {
                        y = 32;
                    } else {
                        // A card for seat 1 gets yaw 180, except the last stock card, on which
                        // showFace is called.
                        if (Game.this.deck.remainingCount() == 1) {
                            card.showFace();
                        } else {
                            card.getCardView().setYaw(180);
                        }
                    }
                    // When the last stock card is dealt, it is rotated and the stock counter and
                    // image are hidden.
                    if (Game.this.deck.remainingCount() == 1) {
                        card.rotateLeft();
                        ((ElementNode) text.getNodes().get(0)).getItem().setVisible(false);
                        TCUIImage stockImage = ((TCUIImage) tableLabels.get(4));
                        ((ElementNode) stockImage.getNodes().get(0)).getItem().setVisible(false);
                    }
                    card.slideTo(new Vector2(cardXPositions[players.get(1 - turn).findFreeSlot()], y));

                    // cards drawn by the opponent are shown face down
                    if (turn == 1) {
                        card.showBack();
                    }
                }

                firstTick = false;

            } else {

                // second half of the animation
                if (part == 2) {
                    // finish
                    setFinished(true);

                    // reset
                    trickCards.clear();
                    return true;
                }

                // top card of the deck
                Card card = Game.this.deck.getCards().get(Game.this.deck.getCards().size() - 1);

                // Once the card has stopped, it is inserted, shuffleIfFull runs for seat 1,
                // drawCard runs and the next part begins.
                if (!card.getCardView().isMoving()) {
                    int player = 0;
                    if (currentPlayer != 1)
                        player = 1;
                    int turn;
                    if (part % 2 == 1)
                        turn = 1 - player;
                    else
                        turn = player;
                    players.get(1 - turn).insertCard(players.get(1 - turn).findFreeSlot(), card);
                    if (turn == 0)
                        players.get(1).shuffleIfFull();
                    Game.this.deck.drawCard();
                    firstTick = true;
                    part++;
                }
            }

            return true;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            return true;
        }

        @Override
        public Task getNext() {

            // Type 0 achievements are checked each time control moves on.
            Achievements.getInstance().award(Game.this, 0);

            if (nextTasks.size() != 0) {
                Task nextAction = nextTasks.get(0);
                return nextAction;
            } else return null;
        }

        @Override
        public void reset() {
            firstTick = true;
            part = 0;
            setFinished(false);
        }
    }

    /**
     * Performs the same steps as SweepLeftAction, line for line.
     */
    public class SweepRightAction extends Task {

        public int part = 0;
        public boolean firstTick = true;

        public SweepRightAction() {
            part = 0;
        }

        @Override
        public boolean update(float delta) {

            if (isFinished()) return true;

            // first half of the animation
            if (firstTick) {
                // action sound
                if (part < 2) {
                    host.getSoundManager().play(cardSoundName);

                    // remaining cards label
                    TCUIBaseText text = (TCUIBaseText) tableLabels.get(5);
                    text.setText(Integer.toString(Game.this.deck.getCards().size() - 1));
                    text.refresh(host);

                    // current card from Deck
                    Card card = Game.this.deck.getCards().get(Game.this.deck.getCards().size() - 1);
                    int player = 0;
                    if (currentPlayer != 1)
                        player = 1;
                    int turn;
                    if (part % 2 == 1)
                        turn = 1 - player;
                    else
                        turn = player;

                    float y = 170;
                    if (turn == 1) {
                        y = 32;
                    } else {
                        if (Game.this.deck.remainingCount() == 1) {
                            card.showFace();
                        } else {
                            card.getCardView().setYaw(180);
                        }
                    }
                    if (Game.this.deck.remainingCount() == 1) {
                        card.rotateLeft();
                        ((ElementNode) text.getNodes().get(0)).getItem().setVisible(false);
                        TCUIImage stockImage = ((TCUIImage) tableLabels.get(4));
                        ((ElementNode) stockImage.getNodes().get(0)).getItem().setVisible(false);
                    }
                    card.slideTo(new Vector2(cardXPositions[players.get(1 - turn).findFreeSlot()], y));

                    // cards drawn by the opponent are shown face down
                    if (turn == 1) {
                        card.showBack();
                    }
                }

                firstTick = false;

            } else {

                // second half of the animation
                if (part == 2) {
                    // finish
                    setFinished(true);

                    // reset
                    trickCards.clear();
                    return true;
                }

                // top card of the deck
                Card card = Game.this.deck.getCards().get(Game.this.deck.getCards().size() - 1);

                if (!card.getCardView().isMoving()) {
                    int player = 0;
                    if (currentPlayer != 1)
                        player = 1;
                    int turn;
                    if (part % 2 == 1)
                        turn = 1 - player;
                    else
                        turn = player;
                    players.get(1 - turn).insertCard(players.get(1 - turn).findFreeSlot(), card);
                    if (turn == 0)
                        players.get(1).shuffleIfFull();
                    Game.this.deck.drawCard();
                    firstTick = true;
                    part++;
                }
            }

            return true;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            return true;
        }

        @Override
        public Task getNext() {

            Achievements.getInstance().award(Game.this, 0);

            if (nextTasks.size() != 0) {
                Task nextAction = nextTasks.get(0);
                return nextAction;
            } else return null;
        }

        @Override
        public void reset() {
            firstTick = true;
            part = 0;
            setFinished(false);
        }
    }
}
