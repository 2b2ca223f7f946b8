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

/**
 * The play flow is a graph of Task steps built in the constructor; the Deal*Action inner classes
 * each animate one trick card and then hand the turn to the other seat.
 */
public class Game extends BaseScreen {

    public float pointerX;
    public float pointerY;
    public ScrollList scrollList;
    public Camera2D camera2 = null;
    public DealerPanel dealerPanel = null;
    public CardView cardAnchor = null;
    public Texture cardRegion = null;
    public Texture matRegion = null;
    public Texture backRegion = null;
    public Texture buttonPlayer = null;
    public ArrayList<TextureRegion> handCards = null;
    public DealerPanel deckTable = null;
    public DealerPanel dealerSprite = null;
    public TextureRegion firstHand = null;
    public TextureRegion cpuPlayer = null;
    public TextureRegion flag2Material = null;
    public TextureRegion currentCard = null;
    public TextureRegion flag1Material = null;
    public TextureRegion menuSprite = null;
    public RawWrapper2D maskTexture = null;
    public float elapsedTime = 0.0f;
    public float timer = 0.0f;
    public long startTime = 0L;
    public long seed = 0L;
    public DeckView card = null;
    public TextureElement actionButton = null;
    public ArrayList<TextureElement> briscolaSprites = null;
    public ArrayList<TextureElement> briscolaButtonSprites = null;
    public ArrayList<TextureElement> buttons = null;
    public ListModel okButtonView = null;
    public ArrayList<TextureElement> messageList = null;
    public ListModel confirmButtonTask = null;
    public ListModel cancelButtonTask = null;
    public ArrayList<TextureElement> hand = null;
    public ListModel dealtCardGroup = null;
    public boolean fadingOut = false;
    public boolean deckLoaded = false;
    public int transitionState = -1;
    public int gameMode = -1;
    public boolean isNetworkGame = false;
    public boolean isOnlineGame = false;
    public int roundCount = 0;
    public String flag2GlowTexture, endGameMessage,
            yourName, leftPlayerTitle, leftPlayerAvatar, currentFlagOne, currentAvatarFile;
    public int p2ClosestCardBest, screenHeight = 0, activeSeats = 1, playerCount = 1, targetScore = 21;
    public boolean autoPlay = false;
    public boolean dealtFirst = false;
    public int currentPlayer = 0;
    public int lastStarter = -1;
    public ArrayList<Card> trickCards;
    public ArrayList<Round> players = null;
    public ArrayList<Card> handCards2 = null;
    public ArrayList<Card> tableCards = null;
    public int leadCardIndex = -1;
    public int dealer = -1;
    public CardStrategy aiStrategy = null;
    public GameConfig statistics = null;
    public TextureRegion backSprite = null;
    public TextureRegion cardSpriteB = null;
    public TextureRegion labelMaterial = null;
    public int roundCount2 = 0, cardCount = 0;
    public boolean resultShown = false;
    public String cardSoundName = "Card";
    public String clapSound = "Clap";
    public String booSound = "Boo";
    public String applauseSound = "Applause";
    public String clickSound = "Click";
    public int trickCounts[] = {0, 0, 0, 0, 0};
    public float cardXPositions[] = {0.0f, 0.0f, 0.0f, 0.0f, 0.0f};
    public float cardHalfWidth = 0.0f;
    public boolean unreadMessages;
    public boolean dealDone = false;
    public boolean actionReady = false;
    public boolean exitRequested = false;
    public boolean leaveRequested = false;
    public boolean chatPending = false;
    public String pendingCardMessage = "";
    public int achievementCount = 0;
    public ArrayList<Integer> achievementIndexes = null;
    public int achievementCursor = -1;
    public Handler achievementHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (achievementIndexes.size() != 0) {
                // Shows the first queued achievement but leaves achievementCursor unchanged; with
                // an empty queue it goes straight to the achievements screen.
                int slotIndex = achievementIndexes.get(0).intValue();
                setSeatIndex(slotIndex);
            } else {
                Globals.get().setNextScreen(host.getScreen("achi"));
                Globals.get().switchScreen();
            }
        }
    };
    public DialogInterface.OnDismissListener achievementDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            // Each dismiss advances the cursor by one; with three queued entries it takes 0, 1 and
            // 2, and the dismiss that brings it to 3 ends the sequence.
            achievementCursor = achievementCursor + 1;

            if (achievementCursor < achievementIndexes.size()) {
                int slotIndex = achievementIndexes.get(achievementCursor).intValue();
                setSeatIndex(slotIndex);

            } else {
                // Reset before switching screens so a later batch starts from an empty queue with
                // the cursor at -1.
                achievementCount = 0;
                achievementCursor = -1;
                achievementIndexes.clear();

                Globals.get().setNextScreen(host.getScreen("achi"));
                Globals.get().switchScreen();
            }
        }
    };
    public boolean animateCards = true, musicEnabled = true;
    public boolean isBlocked = false, dialogOpen = false, roundFinished = false, guestFlag = false;
    public int totalPoints = 0;
    public boolean inputLocked = false;
    public boolean cardPlayed = false;
    public boolean confirmPending = false;
    public boolean endOfGameMode = false;
    public boolean resultShowing = false;
    public int roundCounter = 0;
    public float viewHeight = 160.0f;
    public boolean rematchPending = false;

    public Game() {

        // A 90 by 160 view; placing the camera at 45, 80 centres it on that area.
        camera2 = new Camera2D(90, 160);
        camera2.position.set(45.0f, 80.0f, 30.0f);
        camera2.zoom = 100.0f;
        roundCounter = 0;

        achievementIndexes = new ArrayList();
        handCards2 = new ArrayList();
        tableCards = new ArrayList();
        trickCards = new ArrayList();
        handCards = new ArrayList();
        players = new ArrayList();

        card = new DeckView();
        okButtonView = new ListModel();
        confirmButtonTask = new ListModel();
        cancelButtonTask = new ListModel();
        dealtCardGroup = new ListModel();

        Task p1 = new HumanTurnTask();
        Task p2 = new HumanTurnTask();
        Task dl = new DealLeftAction();
        Task dr = new DealRightAction();
        Task pc = new PairComparisonStep();
        Task pe = new TurnEndAction();
        Task dd = new DealSequenceAction();
        Task rr = new RoundScoringAction();
        rootAction = new RevealTrickTask();

        // Each trick runs both seats in order: p1, its card to the left slot, p2, its card to the
        // right slot, then comparison and turn end.
        p1.addNext(dl);

        dl.addNext(p2);
        p2.addNext(dr);
        dr.addNext(pc);

        pc.addNext(pe);
        pe.addNext(dd);

        // pe is the only step with three successors (dd, p1, rr), so its own getNext decides the
        // branch; the order of these addNext calls fixes their positions in its next list.
        pe.addNext(p1);
        pe.addNext(rr);
        dd.addNext(p1);
        rr.addNext(rootAction);
        rootAction.addNext(p1);
        // Play starts at the reveal step, not at p1, and returns to it after every round scoring.
        currentAction = rootAction;
        statistics = new GameConfig();
    }

    public void resetTrickSlots() {

        // All five slots are marked -1, unlike the 0 they start with; the bound of 5 must match
        // the length of trickCounts.
        for (int i = 0; i < 5; i++)
            trickCounts[i] = -1;
    }

    public void clearTrickState() {
        // Sends the deck view's serialized state as a command.
        sendCommand(card.serialize());
    }

    public void sendMatchBeginEvent() {
        ((JaldavanApp) ((Activity) host.getContext()).getApplication()).getTracker(JaldavanApp.TrackerName.APP_TRACKER).send(new HitBuilders.EventBuilder().setCategory("game").setAction("match").setLabel("begin").build());
        // Forces queued hits out now instead of waiting for the next scheduled dispatch.
        GoogleAnalytics.getInstance((JaldavanApp) ((Activity) host.getContext()).getApplication()).dispatchLocalHits();
    }

    public void sendMatchStopEvent() {
        ((JaldavanApp) ((Activity) host.getContext()).getApplication()).getTracker(JaldavanApp.TrackerName.APP_TRACKER).send(new HitBuilders.EventBuilder().setCategory("game").setAction("match").setLabel("stop").build());
        GoogleAnalytics.getInstance((JaldavanApp) ((Activity) host.getContext()).getApplication()).dispatchLocalHits();
    }

    public boolean updateResultTexts() {
        // messageList must hold at least 29 entries, and entries 0 to 8, 27 and 28 must be
        // TCUIBaseText or the casts fail.
        TCUIBaseText result = (TCUIBaseText) messageList.get(0);
        result.setText(host.getContext().getString(R.string.game_result_result));
        result.refresh(host);
        TCUIBaseText previous = (TCUIBaseText) messageList.get(1);
        previous.setText(host.getContext().getString(R.string.game_result_previous));
        previous.refresh(host);
        TCUIBaseText threes = (TCUIBaseText) messageList.get(2);
        threes.setText(host.getContext().getString(R.string.game_result_bgthree));
        threes.refresh(host);
        TCUIBaseText twos = (TCUIBaseText) messageList.get(3);
        twos.setText(host.getContext().getString(R.string.game_result_bgtwo));
        twos.refresh(host);
        TCUIBaseText aces = (TCUIBaseText) messageList.get(4);
        aces.setText(host.getContext().getString(R.string.game_result_bgace));
        aces.refresh(host);
        TCUIBaseText neapolitan = (TCUIBaseText) messageList.get(5);
        neapolitan.setText(host.getContext().getString(R.string.game_result_neapolitan));
        neapolitan.refresh(host);
        TCUIBaseText points = (TCUIBaseText) messageList.get(6);
        points.setText(host.getContext().getString(R.string.game_result_points));
        points.refresh(host);
        TCUIBaseText first = (TCUIBaseText) messageList.get(7);
        first.setText(host.getContext().getString(R.string.game_result_lasthand));
        first.refresh(host);
        TCUIBaseText total = (TCUIBaseText) messageList.get(8);
        total.setText(host.getContext().getString(R.string.game_result_tot));
        total.refresh(host);

        TCUIBaseText me = (TCUIBaseText) messageList.get(27);
        me.setText(host.getContext().getString(R.string.game_result_me));
        me.refresh(host);
        me.setColor(1.0f, 0.2F, 0.2F);
        TCUIBaseText op = (TCUIBaseText) messageList.get(28);
        op.setText(host.getContext().getString(R.string.game_result_opponent));
        op.refresh(host);
        op.setColor(1.0f, 0.2F, 0.2F);
        // Always returns true.
        return true;
    }

    public void resetCardPositions() {

        // Stacks every card on one spot off to the left, face down; depth rises by 0.02 per card,
        // so the tenth card (i = 9) sits at 0.18.
        for (int i = 0; i < card.getCards().size(); i++) {
            Card each = (Card) card.getCards().get(i);
            each.getModel().getTransform().position[0] = -5.5f;
            each.getModel().getTransform().position[1] = 120.0f;
            each.getModel().getTransform().position[2] = i * 0.02f;
            each.getCardView().resetRotation();
            each.getCardView().setYaw(180.0f);
            // Set alongside the yaw so the stored flip angle matches the view.
            each.flipAngle = 180;
            each.getCardView().setRoll(0.0f);
            each.fromAngle = 0;
        }
    }

    public class DealLeftAction extends Task {

        public boolean firstPass = true;

        @Override
        public void reset() {
            firstPass = true;
            setFinished(false);
        }

        @Override
        public boolean update(float elapsed) {

            // Once finished, further ticks do nothing until reset() is called; reset is required
            // each time the graph loops back here.
            if (isFinished())
                return true;

            // Slot 0 is the left card; trickCards must already hold it when this step runs.
            Card card = trickCards.get(0);

            if (firstPass) {

                host.getSoundManager().play(cardSoundName);

                // When it is seat 1's turn, the card travels face down.
                if (currentPlayer == 1)
                    card.showBack();

                // Both turnTo calls and the slide are issued in the same tick, before the card has
                // moved.
                card.turnTo(6.0f);

                card.slideTo(new Vector2(Globals.cardSlotX[0], 120.0f));

                card.turnTo(2.0f);
                firstPass = false;

            } else {

                // Later ticks only poll; the step ends when the slide has stopped.
                if (!card.getCardView().isMoving()) {
                    setFinished(true);

                    // Flips the seat between 0 and 1; this assumes currentPlayer holds only those
                    // two values.
                    currentPlayer = 1 - currentPlayer;
                }
            }

            return true;
        }

        @Override
        public Task getNext() {
            // Only the first successor is ever followed; with none, the chain ends here.
            if (nextTasks.size() == 0)
                return null;
            return nextTasks.get(0);
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Swallows touches so the player cannot act while the card moves.
            return true;
        }
    }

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

            Card entity = trickCards.get(1);

            if (firstPass) {

                host.getSoundManager().play(cardSoundName);

                if (currentPlayer == 1)
                    entity.showBack();

                // Unlike the other deal steps, this one turns the card only after the slide has
                // stopped.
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

    public class DealAction extends Task {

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

    public class DealRightAction extends Task {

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
            // two entries.
            Card card = trickCards.get(1);

            if (firstTick) {

                host.getSoundManager().play(cardSoundName);

                if (currentPlayer == 1)
                    card.showBack();

                // Same order as the left deal, with the angle values used for the right slot.
                card.turnTo(7.0f);

                card.slideTo(new Vector2(Globals.cardSlotX[1], 120.0f));

                card.turnTo(3.0f);
                firstTick = false;

            } else {


                if (!card.getCardView().isMoving()) {
                    setFinished(true);

                    // Hands the turn back, so after both deals the same seat that led is current
                    // again.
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

    public class CardListAdapter extends ListModel {

        @Override
        public ListItem getCard(int index) {
            // Reads the live handCards2 list, so the count and items follow any change to it
            // without a copy.
            return handCards2.get(index);
        }

        @Override
        public int getCount() {
            return handCards2.size();
        }
    }
}
