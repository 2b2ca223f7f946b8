package app.jaldavan.game;

import android.view.MotionEvent;
import android.view.View;

import app.engine.graphics.Sprite;
import app.engine.render.Texture;
import app.engine.scene.nodes.Camera;
import app.engine.scene.nodes.NodeGroup;
import app.engine.scene.nodes.SceneNode;
import app.engine.task.Task;
import app.engine.ui.UiLayout;
import app.engine.widgets.UiElement;
import app.ai.strategy.BalancedStrategy;
import app.ai.strategy.BonusStrategy;
import app.ai.strategy.CardStrategy;
import app.ai.strategy.EvenStrategy;
import app.ai.strategy.GreedyStrategy;
import app.ai.strategy.QueueStrategy;
import app.ai.strategy.RandomStrategy;
import app.ai.strategy.SimpleStrategy;
import app.jaldavan.game.view.DeckView;

import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;
import net.drkappa.tyche.ui.elements.TCUIBaseText;
import net.drkappa.tyche.ui.elements.TCUIButton;
import net.drkappa.tyche.ui.elements.TCUIImage;

/**
 * Core Jaldavan game screen.
 */
public class Game extends BaseScreen {

    /** Horizontal scale from screen pixels to table units. */
    public float scaleX;

    /** Vertical scale from screen pixels to table units. */
    public float scaleY;

    public Camera camera;

    public int statusCode;

    public String statusText;

    public String pendingMessage;

    public boolean deckReceived;

    public UiLayout buttonPlayer = null;

    public Sprite cpuPlayer = null;

    public Sprite currentCard = null;

    public Sprite flag1Material = null;

    public Sprite menuSprite = null;

    public Texture maskTexture = null;

    public float elapsedTime = 0.0F;

    public float deltaSeconds = 0.0F;

    public long seed = 0L;

    /** Deck of cards for this hand. */
    public DeckView deck = null;

    /** Message panel UI components. Array indices:
     * <pre>
     *   [1] round count      [3] card count
     *   [4] play countdown image  [5] play countdown
     * </pre>
     */
    public ArrayList<UiElement> messageList = null;

    /** Turn indicator buttons, one per player. */
    public ArrayList<UiElement> briscolaButtonSprites = null;

    public ArrayList<UiElement> briscolaSprites = null;

    public NodeGroup confirmButtonTask = null;

    public NodeGroup cancelButtonTask = null;

    /** Meld dialog UI components: [3] cancel area, [4] "OK" text. */
    public ArrayList<UiElement> hand = null;

    /** Active game mode. -1 = solo vs AI. */
    public int gameMode = -1;

    public boolean isNetworkGame = false;

    public boolean isOnlineGame = false;

    /** Screen height in pixels. */
    public int screenHeight = 0;

    public int playerCount = 1;

    public boolean autoPlay = false;

    public boolean dealtFirst = false;

    /** Current turn: 0 = local player, 1 = opponent. */
    public int currentPlayer = 0;

    /** Player who started the previous round, -1 before the first round. */
    public int lastStarter = -1;

    /** Cards of the current trick, in play order. */
    public ArrayList<Card> trickCards = null;

    public ArrayList<Round> players = null;

    public int leadCardIndex = -1;

    public int dealer = -1;

    /** Strategy driving the opponent. */
    public CardStrategy aiStrategy = null;

    public Sprite backSprite = null;

    public Sprite cardSpriteB = null;

    public int cardCount = 0;

    public int roundCount2 = 0;

    /** Name of the sound played when a card moves. */
    public String cardSoundName = "Card";

    /** Horizontal card positions of the five hand columns. */
    public float[] cardXPositions = {0.0F, 0.0F, 0.0F, 0.0F, 0.0F};

    /** Half-width of a card for touch hit-testing. */
    public float cardHalfWidth = 0.0F;

    public boolean dealDone = false;

    public boolean actionReady = false;

    /** True while a meld declaration dialog is shown. */
    public boolean confirmPending = false;

    public float tableHeight = 160.0F;

    /** Handles the local player's turn, meld declarations and the opponent's reply. */
    public class HumanTurnTask extends Task {
        /** Seconds the opponent has waited before playing. */
        public float elapsed = 0.0F;
        /** Seconds left shown on the meld dialog's "OK" countdown. */
        public int okCountdown = -1;
        /** Seconds the current meld dialog has been shown. */
        public float holdTimer = 0.0F;
        /** True when the player touched the meld dialog to close it. */
        public boolean cancelRequested = false;
        /** Card chosen by the player, played on the next update. */
        public Card pressedCard = null;
        /** Meld currently shown in the dialog. */
        public Meld pendingMeld = null;
        /** True once both hands have been checked for melds. */
        public boolean handsDealt = false;
        /** True while melds are still being declared. */
        public boolean waitingForPlay = false;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (isFinished()) {
                return true;
            }
            if (pressedCard == null) {
                // Pointer index taken from the action bits. Touches from pointers above index 1
                // are reported as handled and ignored.
                final int counter = (event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
                event.getPointerCount();
                if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN
                        || (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {
                    if (counter > 1) {
                        return true;
                    }
                    float touchX = event.getX(counter) / scaleX;
                    float touchY = event.getY(counter) / scaleY;
                    // Scale touch coords to game-world coords for UI hit-testing
                    float tableX = event.getX(counter) / scaleX;
                    // Converts the touch to table units with y pointing up; the screen y is
                    // flipped and the camera centre is taken as mid-table. Example: screenHeight
                    // 800, scaleY 5, camera y 80, tableHeight 160, touch at y 800 gives 80 - 80 +
                    // 0 = 0.
                    float tableY = camera.getNode().position.y - tableHeight / 2.0F + (screenHeight - event.getY(counter)) / scaleY;
                    // While a meld dialog is open every touch is consumed. Only a touch inside the
                    // cancel area closes it.
                    if (pendingMeld != null) {
                        if (hand.get(3).contains(0, (int) tableX, (int) tableY)) {
                            cancelRequested = true;
                        }
                        return true;
                    }
                    if (currentPlayer != 0) {
                        return true;
                    }
                    int hitCol = -1;
                    for (int stI = 0; stI < 5; stI++) {
                        float columnX = cardXPositions[stI];
                        if (touchX >= columnX - cardHalfWidth && touchX <= columnX + cardHalfWidth) {
                            hitCol = stI;
                            // Setting the counter to 5 stops the scan at the first column that
                            // matches.
                            stI = 5;
                        }
                    }
                    if (hitCol != -1) {
                        // Turns the first row's centre into the lower edge of its 25-unit touch
                        // band in downward screen units. Example: a row centre of 30 gives 160 -
                        // 17.5 = 142.5, so the band is 117.5 to 142.5.
                        float tBotYOwn = 160.0F - (Layout.humanRowsY[0] - 12.5F);
                        int hitRow;
                        if (touchY >= tBotYOwn - 25.0F && touchY <= tBotYOwn) {
                            hitRow = 0;
                        } else {
                            hitRow = -1;
                        }
                        float tBotYOpp = 160.0F - (Layout.humanRowsY[1] - 12.5F);
                        // The second row is tested after the first, so where the two bands overlap
                        // the touch counts as row 1.
                        if (touchY >= tBotYOpp - 25.0F && touchY <= tBotYOpp) {
                            hitRow = 1;
                        }
                        if (hitRow != -1) {
                            // Slot index is column plus five per row: column 2 on row 1 is slot 7.
                            // Row 0 holds slots 0 to 4 and row 1 holds slots 5 to 9.
                            Card pushed = players.get(0).deck.takeCardAt(hitCol + hitRow * 5);
                            if (pushed != null) {
                                if (trickCards.size() != 0) {
                                    Card firstCard = trickCards.get(0);
                                    // The lead suit must be followed when the hand holds it
                                    if (firstCard.getSuit() != pushed.getSuit() && players.get(0).deck.countOfSuit(firstCard.getSuit()) != 0) {
                                        showToast(getGameContext(Game.this).getContext()
                                                .getString(net.drkappa.game.jaldavan.R.string.game_invalid_move));
                                        return true;
                                    }
                                }
                                pressedCard = pushed;
                                // The card sound is played here only in network or online games.
                                if (gameMode != -1 || isNetworkGame || isOnlineGame) {
                                    playCardSound(pressedCard.getName());
                                }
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
            // The touch handler only records the chosen card. The trick list and the hand change
            // here, on the next update, which then ends the turn.
            Card played = pressedCard;
            if (played != null) {
                trickCards.add(played);
                players.get(0).deck.putBack(pressedCard);
                setFinished(true);
                pressedCard = null;
                return true;
            }
            if (isFinished()) {
                return true;
            }
            // --- Jaldavan meld declaration confirm-countdown ---
            if (waitingForPlay) {
                // Closing here clears pendingMeld, so the next meld, if any, opens within the same
                // update.
                if (cancelRequested) {
                    cancelRequested = false;
                    holdTimer = 0.0F;
                    pendingMeld = null;
                    confirmPending = false;
                    cancelButtonTask.setVisible(false);
                    confirmButtonTask.setVisible(confirmPending);
                }
                // Shows one meld per dialog. It is removed from its list, so each meld is declared
                // once and the lists empty as dialogs close.
                if (pendingMeld == null) {
                    holdTimer = 0.0F;
                    // The current player shows their meld first
                    if (players.get(currentPlayer).melds.size() != 0) {
                        pendingMeld = players.get(currentPlayer).melds.get(0);
                        players.get(currentPlayer).melds.remove(0);
                        showResult(pendingMeld, currentPlayer);
                        TCUIBaseText okText2 = (TCUIBaseText) hand.get(4);
                        if (gameMode == -1 && !isNetworkGame && !isOnlineGame) {
                            okText2.setText("OK");
                        } else {
                            // Network mode: countdown
                            okText2.setText("OK(3)");
                            okCountdown = 3;
                        }
                        okText2.refresh(getOkOneStyle(Game.this));
                        confirmPending = true;
                        cancelButtonTask.setVisible(true);
                        confirmButtonTask.setVisible(confirmPending);
                    } else if (players.get(1 - currentPlayer).melds.size() != 0) {
                        pendingMeld = players.get(1 - currentPlayer).melds.get(0);
                        players.get(1 - currentPlayer).melds.remove(0);
                        showResult(pendingMeld, 1 - currentPlayer);
                        TCUIBaseText okText = (TCUIBaseText) hand.get(4);
                        okText.setText("OK");
                        okText.refresh(getOkStyle(Game.this));
                        confirmPending = true;
                        cancelButtonTask.setVisible(true);
                        confirmButtonTask.setVisible(confirmPending);
                    }
                }
                if (pendingMeld != null) {
                    // Only network and online games advance holdTimer. In a solo game the dialog
                    // stays open until the player touches the cancel area.
                    if (gameMode != -1 || isNetworkGame || isOnlineGame) {
                        // Network mode: the dialog closes itself after three seconds
                        int okRemaining = 3 - (int) (holdTimer += delta);
                        if (okRemaining != okCountdown) {
                            okCountdown = okRemaining;
                            TCUIBaseText okText3 = (TCUIBaseText) hand.get(4);
                            okText3.setText("OK (" + Integer.toString(okCountdown) + ")");
                            okText3.refresh(getCountdownStyle(Game.this));
                        }
                        if (holdTimer >= 3.0F) {
                            holdTimer = 0.0F;
                            cancelRequested = false;
                            pendingMeld = null;
                            confirmPending = false;
                            cancelButtonTask.setVisible(false);
                            confirmButtonTask.setVisible(confirmPending);
                        }
                    }
                }
            }
            if (playerCount == 1) {
                // Runs only while the seat list is empty: seat 0 is the human and seat 1 the
                // opponent, and the ten-card deal happens once.
                if (players.size() == 0) {
                    players.add(new Round("Human"));
                    if (gameMode == -1 && !isNetworkGame && !isOnlineGame) {
                        players.add(new Round("Droid"));
                    } else {
                        players.add(new Round(getMatchSettings().opponentName));
                    }
                    if (hasActivePlayer() == true) {
                        // Solo games choose the strategy by aiLevel 0 to 3, and any other level
                        // uses BonusStrategy. Network and online games use QueueStrategy.
                        if (gameMode == -1 && !isNetworkGame && !isOnlineGame) {
                            if (getMatchSettings().aiLevel == 0) { aiStrategy = new SimpleStrategy(); }
                            else if (getMatchSettings().aiLevel == 1) { aiStrategy = new GreedyStrategy(); }
                            else if (getMatchSettings().aiLevel == 2) { aiStrategy = new EvenStrategy(); }
                            else if (getMatchSettings().aiLevel == 3) { aiStrategy = new BalancedStrategy(); }
                            else { aiStrategy = new BonusStrategy(); }
                        } else {
                            aiStrategy = new QueueStrategy();
                        }
                    } else {
                        aiStrategy = new RandomStrategy();
                    }
                    // The strategy is reset before it is attached to seat 1 and given its seat.
                    aiStrategy.resetRound(Game.this);
                    players.get(1).setTable(aiStrategy);
                    aiStrategy.setSeat(leadCardIndex);

                    // Deal ten cards to each player, alternating
                    for (int spI = 0; spI < 10; spI++) {
                        players.get(currentPlayer).addCard(deck.drawCard());
                        players.get(1 - currentPlayer).addCard(deck.drawCard());
                    }
                    // Only the human's hand is sorted.
                    if (dealtFirst) {
                        players.get(0).sortHand();
                    }
                }
                if (autoPlay) {
                    // Melds are searched once per turn; reset() clears handsDealt. The human's
                    // melds are also passed to the opponent seat's strategy.
                    if (handsDealt == false) {
                        players.get(currentPlayer).findMelds();
                        players.get(1 - currentPlayer).findMelds();
                        if (players.get(0).melds.size() != 0) {
                            players.get(1).getTable().setMelds(players.get(0).melds);
                        }
                        isTrickComplete();
                        handsDealt = true;
                    }
                    // Wait while either player still has melds to declare
                    if (players.get(currentPlayer).melds.size() != 0) {
                        waitingForPlay = true;
                        return true;
                    }
                    if (players.get(1 - currentPlayer).melds.size() != 0 || pendingMeld != null) {
                        waitingForPlay = true;
                        return true;
                    }
                    waitingForPlay = false;
                }

                // The opponent plays after a short delay
                if (currentPlayer == 1) {
                    // The 0.5 s delay builds up across updates. elapsed is cleared only after a
                    // card is played or on reset.
                    if ((elapsed += delta) < 0.5F) {
                        return true;
                    }
                    // The strategy sees the lead card, or null when the opponent leads the trick.
                    if (trickCards.size() == 0) {
                        aiStrategy.setCurrentPlay((Card) null);
                    } else {
                        aiStrategy.setCurrentPlay(trickCards.get(0));
                    }
                    Card opponentCard = players.get(1).getTableCard();
                    // When no card comes back the task stays unfinished. It asks again on the next
                    // update with no new delay, because elapsed is already past 0.5.
                    if (opponentCard != null) {
                        trickCards.add(opponentCard);
                        setFinished(true);
                        elapsed = 0.0F;
                    }
                }
            }
            return true;
        }

        @Override
        public void reset() {
            elapsed = 0.0F;
            holdTimer = 0.0F;
            setFinished(false);
            ((TCUIButton) briscolaButtonSprites.get(currentPlayer)).setSelected(true);
            ((TCUIButton) briscolaButtonSprites.get(1 - currentPlayer)).setSelected(false);

            pressedCard = null;
            pendingMeld = null;
            handsDealt = false;
            waitingForPlay = false;
            cancelRequested = false;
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
        public int stepIndex = 0;
        public float waitTime = 0.0F;
        public CardComparator cardComparator = null;
        public ArrayList<Card> sortedCards = null;
        public ArrayList<Card> lastSorted = null;
        public boolean firstPass = true;
        public boolean initialized = false;
        public int cardIndex;

        public RevealTrickTask() {
            deckReceived = false;
            dealDone = false;
            actionReady = false;
            // Dealing walks the card list down from index 39 to 20, one card per step, so 20 cards
            // are placed.
            cardIndex = 39;  // Start from last index
            stepIndex = 0;
            waitTime = 0.0F;
            applyMatchSettings();
            cardComparator = new CardComparator();
            sortedCards = new ArrayList<>();
            lastSorted = new ArrayList<>();
            resetRoundState();
        }

        @Override
        public boolean update(float delta) {
            if (isFinished()) {
                return true;
            }
            // One-time choice of the starting player
            if (!initialized) {
                if (getMatchSettings() != null) {
                    if (getMatchSettings().mode == -1 && !getMatchSettings().networkGame && !getMatchSettings().onlineGame) {
                        // In solo games the first round starts with a random player and later
                        // rounds alternate. The starter is recorded for the next round.
                        if (lastStarter == -1) {
                            currentPlayer = new Random().nextInt(2);
                        } else {
                            currentPlayer = 1 - lastStarter;  // Opposite of who started the last round
                        }
                        lastStarter = currentPlayer;
                    } else {
                        // Network and online games wait until frame deltas add up to 1000.
                        // waitTime is not cleared while waiting for the deck, so later frames pass
                        // this check at once.
                        if ((waitTime += getFrameDelta(Game.this)) < 1000.0F) {
                            return true;
                        }
                        gameMode = getMatchSettings().mode;
                        isOnlineGame = getMatchSettings().onlineGame;
                        isNetworkGame = getMatchSettings().networkGame;
                        // Role 1 clears the trick state and goes on. Any other role waits here
                        // until deckReceived is set.
                        if (getMatchSettings().role == 1) {
                            clearTrickState();
                        } else if (!deckReceived) {
                            return true;
                        }
                        // In the first network round role 1 starts locally and the other side
                        // starts as the opponent. In later rounds the starter alternates.
                        if (lastStarter == -1) {
                            if (getMatchSettings().role == 1) {
                                currentPlayer = 0;
                                lastStarter = 0;
                            } else {
                                currentPlayer = 1;
                                lastStarter = 1;
                            }
                        } else {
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
                if (cardIndex >= 20) {
                    getShuffleSound(Game.this).getAudio().play(cardSoundName);
                    TCUIBaseText playCountdown = (TCUIBaseText) messageList.get(5);
                    ((SceneNode) playCountdown.getNodes().get(0)).getAnimator().setEnabled(true);
                    // Shows 39 on the first card and one less on each later step.
                    playCountdown.setText(Integer.toString(40 - stepIndex - 1));
                    playCountdown.refresh(getPlayCountdownStyle(Game.this));
                    ((SceneNode) ((TCUIImage) messageList.get(4)).getNodes().get(0)).getAnimator().setEnabled(true);
                    ((TCUIButton) briscolaButtonSprites.get(0)).setSelected(false);
                    ((TCUIButton) briscolaButtonSprites.get(1)).setSelected(false);
                    TCUIBaseText timeBar = (TCUIBaseText) messageList.get(3);
                    timeBar.setText(Integer.toString(cardCount));
                    timeBar.refresh(getCardCountStyle(Game.this));
                    // ─── Round number ───
                    TCUIBaseText roundNumber = (TCUIBaseText) messageList.get(1);
                    roundNumber.setText(Integer.toString(roundCount2));
                    roundNumber.refresh(getRoundStyle(Game.this));
                    roundNumber.refresh(getScoreAStyle(Game.this));
                    isTrickComplete();

                    Card pickCard = (Card) deck.getCards().get(cardIndex);

                    // Side receiving this card; the deal alternates between the players
                    int starterIndex;
                    if (currentPlayer == 1) {
                        starterIndex = 0;
                    } else {
                        starterIndex = 1;
                    }
                    if (stepIndex % 2 == 1) {
                        starterIndex = 1 - starterIndex;
                    }

                    // Each side's slot goes up every two steps: steps 6 and 7 both use slot 3.
                    // Column is slot mod 5.
                    int cardIdx = stepIndex / 2;
                    float[] opponentRows = Layout.opponentRowsY;
                    float drawPosY = opponentRows[0];
                    // Cards 39 to 30 are the first ten steps and fill the first row. The last ten
                    // go to the second row.
                    if (cardIndex < 30) {
                        drawPosY = opponentRows[1];
                    }
                    if (starterIndex == 1) {
                        float[] humanRows = Layout.humanRowsY;
                        drawPosY = humanRows[0];
                        if (cardIndex < 30) {
                            drawPosY = humanRows[1];
                        }
                    } else {
                        pickCard.getSprite().setRotation(180.0F);
                    }
                    // Opponent cards, and human cards when the hand is not sorted, go straight to
                    // their slot.
                    if (starterIndex == 0 || !dealtFirst) {
                        pickCard.setDepth(getCardX(cardIdx));
                        pickCard.moveTo(new Vector2(cardXPositions[cardIdx % 5], drawPosY));
                        if (starterIndex == 1) {
                            pickCard.flip();
                        }
                    }
                    // Sorted hand: the new card goes to its sorted slot and the others shift
                    if (starterIndex == 1 && dealtFirst) {
                        pickCard.setDepth(24.0F);
                        pickCard.moveTo(new Vector2(45.0F, 100.0F));
                        if (starterIndex == 1) {
                            pickCard.flip();
                        }
                        pickCard.setMoveTime(0.25F);
                        sortedCards.add(pickCard);
                        Collections.sort(sortedCards, cardComparator);
                        int sortedIndex = sortedCards.indexOf(pickCard);
                        for (int uiIdx = 0; uiIdx < lastSorted.size(); uiIdx++) {
                            for (int uiSi = 0; uiSi < sortedCards.size(); uiSi++) {
                                // A comparator result of 0 is taken as the same card. Setting uiSi
                                // to the list size stops the search at the first match.
                                if (cardComparator.compare(lastSorted.get(uiIdx), sortedCards.get(uiSi)) == 0) {
                                    Card pickCardSen = lastSorted.get(uiIdx);
                                    float[] humanRows = Layout.humanRowsY;
                                    float slotIdx = humanRows[0];
                                    if (uiSi >= 5) {
                                        slotIdx = humanRows[1];
                                    }
                                    pickCardSen.setDepth(getCardX(uiSi));
                                    pickCardSen.setMoveTime(0.5F);
                                    pickCardSen.moveTo(new Vector2(cardXPositions[uiSi % 5], slotIdx));
                                    uiSi = sortedCards.size();
                                }
                            }
                        }
                        // Keeps a copy of this order so the next card's re-sort can find where
                        // each placed card was.
                        lastSorted.clear();
                        for (int uiSi = 0; uiSi < sortedCards.size(); uiSi++) {
                            lastSorted.add(sortedCards.get(uiSi));
                        }
                        float[] humanRows = Layout.humanRowsY;
                        float firstRowY = humanRows[0];
                        // Sorted index 7 goes to column 2 on the second row.
                        float curY = sortedIndex >= 5 ? humanRows[1] : firstRowY;
                        pickCard.setDepth(getCardX(sortedIndex));
                        pickCard.moveTo(new Vector2(cardXPositions[sortedIndex % 5], curY));
                    }
                }
                firstPass = false;
            } else {
                // Index 19 means cards 39 to 20 are all placed. The deal ends and the trick list
                // starts empty.
                if (cardIndex == 19) {
                    setFinished(true);
                    trickCards.clear();
                    return true;
                }
                // The next card starts only after this card's movement has ended, so one card
                // moves at a time.
                if (!((Card) deck.getCards().get(cardIndex)).getSprite().isAnimating()) {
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
                // The hand is refreshed before control moves to the next task.
                refreshHand();
                return nextTasks.get(0);
            }
            return null;
        }

        @Override
        public void reset() {
            // Puts back the same starting state the constructor sets, so the task can deal a new
            // round.
            resetRoundState();
            sortedCards.clear();
            lastSorted.clear();
            firstPass = true;
            initialized = false;
            // Deal-round state
            deckReceived = false;
            dealDone = false;
            actionReady = false;
            cardIndex = 39;
            stepIndex = 0;
            waitTime = 0.0F;
            applyMatchSettings();
            setFinished(false);
        }

        /** Copies the mode flags of a network match into the screen. */
        public void applyMatchSettings() {
            if (getMatchSettings() == null) {
                return;
            }
            // Solo games leave the mode flags as they are.
            if (getMatchSettings().mode == -1 && !getMatchSettings().networkGame && !getMatchSettings().onlineGame) {
                return;
            }
            gameMode = getMatchSettings().mode;
            isOnlineGame = getMatchSettings().onlineGame;
            isNetworkGame = getMatchSettings().networkGame;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            return false;
        }
    }

    /** Moves the first trick card to its place on the table. */
    public class DealAction extends Task {
        public boolean firstPass = true;

        @Override
        public boolean update(float delta) {
            if (isFinished()) {
                return true;
            }
            Card pickCard = trickCards.get(0);
            if (firstPass) {
                getDealSound(Game.this).getAudio().play(cardSoundName);
                // A card played by the opponent is flipped before it moves to the table.
                if (currentPlayer == 1) {
                    pickCard.flip();
                }
                pickCard.moveTo(new Vector2(Layout.seatX[0], 120.0F));
                firstPass = false;
            } else if (!pickCard.getSprite().isAnimating()) {
                pickCard.setDepth(2.0F);
                // Depth 2 is set only after arrival. The turn passes to the other player once the
                // card rests.
                setFinished(true);
                currentPlayer = 1 - currentPlayer;
            }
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
        public void reset() {
            firstPass = true;
            setFinished(false);
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            return true;
        }
    }

    /** Moves the first trick card to the left table slot. */
    public class DealLeftAction extends Task {
        public boolean firstPass = true;

        @Override
        public boolean update(float delta) {
            if (isFinished()) {
                return true;
            }
            Card pickCard = trickCards.get(0);
            if (firstPass) {
                getDealLeftSound(Game.this).getAudio().play(cardSoundName);
                if (currentPlayer == 1) {
                    pickCard.flip();
                }
                pickCard.setDepth(6.0F);
                pickCard.moveTo(new Vector2(Layout.seatX[0], 120.0F));
                pickCard.setDepth(2.0F);
                firstPass = false;
            } else if (!pickCard.getSprite().isAnimating()) {
                setFinished(true);
                currentPlayer = 1 - currentPlayer;
            }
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
        public void reset() {
            firstPass = true;
            setFinished(false);
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            return true;
        }
    }

    /** Moves the second trick card to the right table slot. */
    public class DealRightAction extends Task {
        public boolean firstPass = true;

        @Override
        public boolean update(float delta) {
            if (isFinished()) {
                return true;
            }
            // This is the second card of the trick. Its resting depth of 3 is one above the lead
            // card's 2.
            Card pickCard = trickCards.get(1);
            if (firstPass) {
                getDealRightSound(Game.this).getAudio().play(cardSoundName);
                if (currentPlayer == 1) {
                    pickCard.flip();
                }
                pickCard.setDepth(7.0F);
                pickCard.moveTo(new Vector2(Layout.seatX[1], 120.0F));
                pickCard.setDepth(3.0F);
                firstPass = false;
            } else if (!pickCard.getSprite().isAnimating()) {
                setFinished(true);
                currentPlayer = 1 - currentPlayer;
            }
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
        public void reset() {
            firstPass = true;
            setFinished(false);
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            return true;
        }
    }
}
