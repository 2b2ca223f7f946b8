package app.jaldavan.game.table;

import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import app.jaldavan.engine.action.Action;
import app.jaldavan.engine.asset.Asset;
import app.jaldavan.engine.fx.Effect;
import app.jaldavan.engine.ui.element.ElementView;
import app.jaldavan.engine.widget.Widget;
import app.ai.strategy.BalancedStrategy;
import app.ai.strategy.BonusStrategy;
import app.ai.strategy.CardStrategy;
import app.ai.strategy.EvenStrategy;
import app.ai.strategy.GreedyStrategy;
import app.ai.strategy.QueueStrategy;
import app.jaldavan.game.table.deck.DeckView;
import net.drkappa.tyche.ui.elements.TCUIBaseText;
import net.drkappa.tyche.ui.elements.TCUIButton;
import net.drkappa.tyche.ui.elements.TCUIImage;

// Game screen state and the inner actions that animate dealing, playing, scoring and drawing cards.
public class Game extends BaseScreen {
    public float scaleX;
    public float scaleY;
    public String roomId;
    public String matchId;
    public String opponentId;
    public String opponentName;
    public String localPlayerId;
    public String localPlayerName;
    public Asset mainAsset = null;
    public DeckView deck = null;
    public ArrayList<Widget> briscolaSprites = null;
    public ArrayList<Widget> briscolaButtonSprites = null;
    /**
     * A value of -1, with both network flags false, marks a local game against the computer.
     */
    public int gameMode = -1;
    public boolean isNetworkGame = false;
    public boolean isOnlineGame = false;
    public int playerCount = 1;
    public int currentPlayer = 0;
    public ArrayList<Card> trickCards = null;
    public ArrayList<Round> players = null;
    public int dealer = -1;
    public int selectedSlot = -1;
    public CardStrategy aiStrategy = null;
    public Asset altAsset = null;
    public int roundCount = 0;
    public String cardSoundName = "Card";
    /**
     * Horizontal centres of the five hand slots in layout units, used both for hit-testing and as
     * slide targets.
     */
    public float[] cardXPositions = {0.0F, 0.0F, 0.0F, 0.0F, 0.0F};
    public float cardHalfWidth = 0.0F;
    public boolean paused = false;

    /**
     * Two-phase action. The first tick starts the slide of trickCards[0] into slot 0, and later
     * ticks wait for it to stop before passing the turn to the other seat.
     */
    public class DealAction extends Action {

        public boolean firstPass = true;

        @Override
        public boolean update(float delta) {

            if (isFinished()) return true;

            Card card = trickCards.get(0);

            if (firstPass) {
                Effect deal = getDealTask(Game.this);
                deal.getSound().play(cardSoundName);
                if (currentPlayer == 1)
                    card.showBack();
                card.slideTo(new Vector2(Layout.slotX[0], 120));
                firstPass = false;
            } else {
                if (!card.getCardView().isMoving()) {
                    card.turnTo(2);
                    setFinished(true);
                    // The turn toggles between 0 and 1, which assumes exactly two seats.
                    currentPlayer = 1 - currentPlayer;
                }
            }

            return true;
        }

        @Override
        public Action getNext() {
            if (nextActions.size() != 0) {
                Action nextAction = nextActions.get(0);
                return nextAction;
            } else return null;
        }

        @Override
        public void reset() {
            firstPass = true;
            setFinished(false);
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Touches are consumed while the animation runs.
            return true;
        }
    }

    public class DealLeftAction extends Action {

        public boolean firstPass = true;

        @Override
        public boolean update(float delta) {

            if (isFinished()) return true;

            Card card = trickCards.get(0);


            if (firstPass) {
                Effect dealLeft = getDealLeftTask(Game.this);
                dealLeft.getSound().play(cardSoundName);
                if (currentPlayer == 1)
                    card.showBack();
                card.turnTo(6);
                card.slideTo(new Vector2(Layout.slotX[0], 120));
                card.turnTo(2);
                firstPass = false;
            } else {
                if (!card.getCardView().isMoving()){
                    setFinished(true);
                    currentPlayer = 1 - currentPlayer;
                }
            }

            return true;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            return true;
        }

        @Override
        public Action getNext() {
            if (nextActions.size() != 0) {
                Action nextAction = nextActions.get(0);
                return nextAction;
            } else return null;
        }

        @Override
        public void reset() {
            firstPass = true;
            setFinished(false);
        }
    }

    public class DealRightAction extends Action {

        public boolean firstTick = true;

        @Override
        public boolean update(float delta) {

            if (isFinished()) return true;

            // The right deal animates the second table card into slot 1, so trickCards must hold
            // two cards.
            Card card = trickCards.get(1);

            if (firstTick) {

                Effect dealRight = getDealRightTask(Game.this);
                dealRight.getSound().play(cardSoundName);

                if (currentPlayer == 1)
                    card.showBack();

                card.turnTo(7);
                card.slideTo(new Vector2(Layout.slotX[1], 120));
                card.turnTo(3);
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
        public boolean onTouch(View view, MotionEvent event) {
            return true;
        }

        @Override
        public Action getNext() {
            if (nextActions.size() != 0) {
                Action nextAction = nextActions.get(0);
                return nextAction;
            } else return null;
        }

        @Override
        public void reset() {
            firstTick = true;
            setFinished(false);
        }
    }

    public class ScoreUpdateAction extends Action {

        public boolean firstTick = true;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            return true;
        }

        @Override
        public boolean update(float delta) {

            if (isFinished()) return true;

            // Score Update
            TCUIBaseText score = (TCUIBaseText) briscolaSprites.get(1 + 2 * (1 - currentPlayer));
            // The else branch is taken only in a local game against difficulty 4. In that case the
            // labels are refreshed only when two or fewer cards remain in the deck.
            if (gameMode != -1 || isNetworkGame || isOnlineGame || currentPlayerSeat().difficulty != 4) {
                if (players.get(currentPlayer).hasChanged()) {
                    score.d(Integer.toString(players.get(currentPlayer).currentTurn));
                    score.c(getScoreAltLabel(Game.this));
                }
            } else {
                if (deck.remainingCount() <= 2) {
                    score.d(Integer.toString(players.get(currentPlayer).currentTurn));
                    score = (TCUIBaseText) briscolaSprites.get(3);
                    score.d(Integer.toString(players.get(0).currentTurn));
                    score.c(getScoreLabel(Game.this));
                }
            }

            players.get(currentPlayer).advanceTurn(0, 0);
            isTrickComplete();

            ArrayList<Card> playerCards = players.get(currentPlayer).cards;
            Card firstCard = playerCards.get(playerCards.size() - 2);
            Card secondCard = playerCards.get(playerCards.size() - 1);


            if (firstTick) {
                Effect scoreUpdate = getScoreUpdateTask(Game.this);
                scoreUpdate.getSound().play(cardSoundName);

                if (currentPlayer == 1) {
                    // The last two cards of the current hand slide to y 170 when currentPlayer is
                    // 1, and to y 32 otherwise.
                    firstCard.slideSlowly(new Vector2(150, 170));
                    secondCard.slideSlowly(new Vector2(150, 170));
                } else {
                    firstCard.slideSlowly(new Vector2(150, 32));
                    secondCard.slideSlowly(new Vector2(150, 32));
                }

                firstTick = false;

            } else {

                if (!firstCard.getCardView().isMoving() && !firstCard.getCardView().isMoving()) {
                    setFinished(true);
                    // firstTick is restored on finishing so the same instance can run again
                    // without reset.
                    firstTick = true;
                }

            }
            return true;
        }

        @Override
        public Action getNext() {
            // Once the deck is empty, the following step is chosen by hand state. Index 1 is used
            // while both players still hold cards, otherwise index 2, so nextActions must then
            // contain at least three entries.
            if (deck.getCards().size() == 0) {
                if (players.get(0).hasCards() && players.get(1).hasCards()) {
                    Action nextAction = nextActions.get(1);
                    return nextAction;
                } else {
                    Action nextAction = nextActions.get(2);
                    return nextAction;
                }
            } else {
                if (nextActions.size() != 0) {
                    Action nextAction = nextActions.get(0);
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

    public class TouchSelectAction extends Action {

        public float updateOffset = 0;
        public Card selectedCard = null;

        @Override
        public boolean onTouch(View view, MotionEvent event) {

            if (isFinished()) return true;

            if (currentPlayer == 0 && selectedCard == null) {

                // The pointer index comes from the ACTION_POINTER_ID bits of the action. For a
                // plain ACTION_DOWN it is 0, and for a second finger going down it is 1.
                int touchIndex = (event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
                int touchCount = event.getPointerCount();

                // Only a first or an additional finger going down selects a card
                if (((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN)
                        || ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN)) {

                    // Only pointer indices 0 and 1 are hit-tested. Touches from a third finger
                    // onward are consumed without selecting anything.
                    if (touchIndex > 1) return true;

                    // Raw screen coordinates are divided by the scale factors to bring them into
                    // the layout units used by cardXPositions and the y band below.
                    float x = event.getX(touchIndex) / scaleX;
                    float y = event.getY(touchIndex);
                    y = y / scaleY;

                    // A slot is hit when x lies within cardHalfWidth of the slot centre and y lies
                    // between 115.5 and 140.5. For example, a centre of 40 with a half width of 10
                    // accepts x from 30 to 50. Slots are tested in the order 0, 1, 2, and the
                    // first match wins where boxes overlap.
                    if (x >= (cardXPositions[0] - cardHalfWidth) && x <= cardXPositions[0] + cardHalfWidth) {
                        if ((y >= 115.5) && (y <= 140.5)) {
                            Card curCard = players.get(0).deck.cardAt(0);
                            if (curCard != null) {
                                selectedCard = curCard;

                                if (gameMode != -1 || isNetworkGame || isOnlineGame)
                                    playCardSound(selectedCard.getCode());
                                return true;
                            }
                        }
                    }

                    if (x >= (cardXPositions[1] - cardHalfWidth) && x <= cardXPositions[1] + cardHalfWidth) {
                        if ((y >= 115.5) && (y <= 140.5)) {
                            Card curCard = players.get(0).deck.cardAt(1);
                            if (curCard != null) {
                                selectedCard = curCard;

                                if (gameMode != -1 || isNetworkGame || isOnlineGame)
                                    playCardSound(selectedCard.getCode());
                                return true;
                            }
                        }
                    }

                    if (x >= (cardXPositions[2] - cardHalfWidth) && x <= cardXPositions[2] + cardHalfWidth) {
                        if ((y >= 115.5) && (y <= 140.5)) {
                            Card curCard = players.get(0).deck.cardAt(2);
                            if (curCard != null) {
                                selectedCard = curCard;

                                if (gameMode != -1 || isNetworkGame || isOnlineGame)
                                    playCardSound(selectedCard.getCode());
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

            // A card chosen in onTouch is moved from the hand into trickCards on the next tick.
            // This runs before the isFinished check, so a pending selection is still applied after
            // the action has finished.
            if (selectedCard != null) {
                trickCards.add(selectedCard);
                players.get(0).deck.remove(selectedCard);
                setFinished(true);
                selectedCard = null;
                return true;
            }

            if (isFinished()) return true;

            if (playerCount == 1) {

                // This one-time setup runs only while the player list is empty. It creates both
                // seats, picks a strategy, and deals three cards each, alternating and starting
                // with currentPlayer, so six cards leave the deck.
                if (players.size() == 0) {
                    players.add(new Round("Human"));
                    if (gameMode == -1 && !isNetworkGame && !isOnlineGame)
                        players.add(new Round("Droid"));
                    else
                        players.add(new Round(currentPlayerSeat().multiplayerName));

                    if (hasActivePlayer()) {
                        if (gameMode == -1 && !isNetworkGame && !isOnlineGame) {
                            // Difficulty values 0 to 3 map to the four strategies listed. Any
                            // other value, including 4, falls through to BonusStrategy.
                            if (currentPlayerSeat().difficulty == 0)
                                aiStrategy = new CardStrategy();
                            else if (currentPlayerSeat().difficulty == 1)
                                aiStrategy = new GreedyStrategy();
                            else if (currentPlayerSeat().difficulty == 2)
                                aiStrategy = new EvenStrategy();
                            else if (currentPlayerSeat().difficulty == 3)
                                aiStrategy = new BalancedStrategy();
                            else
                                aiStrategy = new BonusStrategy();
                        } else
                            aiStrategy = new QueueStrategy();
                    } else
                        aiStrategy = new EvenStrategy();
                    aiStrategy.resetRound(Game.this);
                    players.get(1).setStrategy(aiStrategy);
                    aiStrategy.setSeat(dealer);
                    for (int m = 0; m < 3; m++) {
                        players.get(currentPlayer).addCard(deck.drawCard());
                        players.get(1 - currentPlayer).addCard(deck.drawCard());
                    }
                }

                // The seat at index 1 is driven by aiStrategy. It waits until 0.5 seconds of delta
                // have accumulated before playing.
                if (currentPlayer == 1) {
                    updateOffset += delta;
                    if (updateOffset < 0.5f)
                        return true;

                    // The strategy gets null when it leads the trick, or the card already on the
                    // table when it answers.
                    if (trickCards.size() == 0)
                        aiStrategy.setCurrentPlay(null);
                    else
                        aiStrategy.setCurrentPlay(trickCards.get(0));
                    Card card = players.get(1).getTableCard();
                    // When no card is returned, updateOffset keeps its value. The next tick
                    // therefore asks again without waiting another half second.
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
            // The button of the seat on turn is enabled and the other is disabled.
            setFinished(false);
            ((TCUIButton) briscolaButtonSprites.get(currentPlayer)).b(true);
            ((TCUIButton) briscolaButtonSprites.get(1 - currentPlayer)).b(false);
            selectedCard = null;
        }

        @Override
        public Action getNext() {
            if (nextActions.size() != 0) {
                Action nextAction = nextActions.get(0);
                return nextAction;
            } else return null;
        }
    }

    public class SweepLeftAction extends Action {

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
                    Effect sweepLeft = getSweepLeftTask(Game.this);
                    sweepLeft.getSound().play(cardSoundName);

                    // remaining cards label
                    TCUIBaseText text = (TCUIBaseText) briscolaSprites.get(5);
                    // The label shows the count after this draw. For example, 10 cards in the deck
                    // shows 9.
                    text.d(Integer.toString(deck.getCards().size() - 1));
                    text.c(getSweepLeftLabel(Game.this));

                    // current card from Deck
                    Card card = (Card) deck.getCards().get(deck.getCards().size() - 1);
                    // player is the opposite of currentPlayer. turn is player on the first draw
                    // and the other seat on the second, so the card goes to seat 1 - turn:
                    // currentPlayer first, then the other player.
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
                        if (deck.remainingCount() == 1) {
                            card.showFace();
                        } else {
                            card.getCardView().setYaw(180);
                        }
                    }
                    // On the final card it is turned and rotated, and both the count label and the
                    // deck-back image are hidden.
                    if (deck.remainingCount() == 1) {
                        card.rotateLeft();
                        ((ElementView) text.g().get(0)).getSprite().setVisible(false);
                        TCUIImage backCard = ((TCUIImage) briscolaSprites.get(4));
                        ((ElementView) backCard.g().get(0)).getSprite().setVisible(false);
                    }
                    // The destination is the free slot of the receiving seat. findFreeSlot must
                    // return a valid index into cardXPositions (0 to 4).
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
                Card card = (Card) deck.getCards().get(deck.getCards().size() - 1);

                if (!card.getCardView().isMoving()) {
                    int player = 0;
                    if (currentPlayer != 1)
                        player = 1;
                    int turn;
                    if (part % 2 == 1)
                        turn = 1 - player;
                    else
                        turn = player;
                    // The top card is placed into the hand first and only then removed from the
                    // deck. The top card is always read as the last element, so reversing these
                    // steps would act on a different card.
                    players.get(1 - turn).playCard(players.get(1 - turn).findFreeSlot(), card);
                    // shuffleIfFull runs on the hand at index 1 only when the card went to that
                    // seat.
                    if (turn == 0)
                        players.get(1).shuffleIfFull();
                    deck.drawCard();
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
        public Action getNext() {

            // This runs on every getNext call, before any next action is returned.
            Layout.getInstance().showRound(Game.this, 0);

            if (nextActions.size() != 0) {
                Action nextAction = nextActions.get(0);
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

    public class SweepRightAction extends Action {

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
                    Effect sweepRight = getSweepRightTask(Game.this);
                    sweepRight.getSound().play(cardSoundName);

                    // remaining cards label
                    TCUIBaseText text = (TCUIBaseText) briscolaSprites.get(5);
                    // The label shows the count after this draw. For example, 10 cards in the deck
                    // shows 9.
                    text.d(Integer.toString(deck.getCards().size() - 1));
                    text.c(getSweepRightLabel(Game.this));

                    // current card from Deck
                    Card card = (Card) deck.getCards().get(deck.getCards().size() - 1);
                    // player is the opposite of currentPlayer. turn is player on the first draw
                    // and the other seat on the second, so the card goes to seat 1 - turn:
                    // currentPlayer first, then the other player.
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
                        if (deck.remainingCount() == 1) {
                            card.showFace();
                        } else {
                            card.getCardView().setYaw(180);
                        }
                    }
                    // On the final card it is turned and rotated, and both the count label and the
                    // deck-back image are hidden.
                    if (deck.remainingCount() == 1) {
                        card.rotateLeft();
                        ((ElementView) text.g().get(0)).getSprite().setVisible(false);
                        TCUIImage backCard = ((TCUIImage) briscolaSprites.get(4));
                        ((ElementView) backCard.g().get(0)).getSprite().setVisible(false);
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
                Card card = (Card) deck.getCards().get(deck.getCards().size() - 1);

                if (!card.getCardView().isMoving()) {
                    int player = 0;
                    if (currentPlayer != 1)
                        player = 1;
                    int turn;
                    if (part % 2 == 1)
                        turn = 1 - player;
                    else
                        turn = player;
                    // The top card is placed into the hand first and only then removed from the
                    // deck. The top card is always read as the last element, so reversing these
                    // steps would act on a different card.
                    players.get(1 - turn).playCard(players.get(1 - turn).findFreeSlot(), card);
                    if (turn == 0)
                        players.get(1).shuffleIfFull();
                    deck.drawCard();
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
        public Action getNext() {

            // This runs on every getNext call, before any next action is returned.
            Layout.getInstance().showRound(Game.this, 0);

            if (nextActions.size() != 0) {
                Action nextAction = nextActions.get(0);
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
