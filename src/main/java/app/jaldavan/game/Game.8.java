package app.jaldavan.game;

import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.Random;
import net.drkappa.tyche.ui.elements.TCUIBaseText;
import net.drkappa.tyche.ui.elements.TCUIButton;
import net.drkappa.tyche.ui.elements.TCUIImage;

import app.jaldavan.engine.graphics.Sprite;
import app.jaldavan.engine.scene.effects.AttachedEffect;
import app.jaldavan.engine.scene.effects.Effect;
import app.jaldavan.engine.tasks.Task;
import app.jaldavan.engine.ui.UIElement;
import app.jaldavan.game.board.DeckView;

/**
 * Screen state for a two-player trick game; the inner tasks read and change these fields directly,
 * so their order in the task chain matters.
 */
public class Game extends BaseScreen {
    // ==================== Core Game State ====================
    public Sprite firstHand = null;
    public Sprite currentCard = null;
    public DeckView deck = null;
    public UIElement actionButton = null;
    public ArrayList<UIElement> briscolaSprites = null;
    public ArrayList<UIElement> briscolaButtonSprites = null;
    public ArrayList<UIElement> messageList = null;
    public Effect cancelButtonTask = null;

    // ==================== Player/Turn State ====================
    public boolean deckReceived;
    public int gameMode = -1;
    public boolean isNetworkGame = false;
    public boolean isOnlineGame = false;
    /**
     * Always 0 or 1 and toggled with 1 - currentPlayer. Each card task flips it once, so after
     * both trick cards it is back on the player who led.
     */
    public int currentPlayer = 0;
    /**
     * -1 means no deal has started yet; after that it alternates so the other player starts the
     * next deal.
     */
    public int lastStarter = -1;
    public ArrayList<Card> trickCards = null;
    public ArrayList<Round> players = null;

    // ==================== Trick Logic ====================
    public int leadCardIndex = -1;
    /**
     * Trick winner by slot: 0 for trickCards[0], 1 for trickCards[1], -1 while undecided.
     */
    public int dealer = -1;
    public Sprite pendingSprite = null;
    public int roundCount2 = 0;

    // ==================== Sound Effects ====================
    public String cardSoundName = "Card";
    public String clapSound = "Clap";
    public String applauseSound = "Applause";

    // ==================== Animation State ====================
    public float[] cardXPositions = {0f, 0f, 0f, 0f, 0f};
    public boolean dealDone;
    public boolean actionReady;

    /**
     * Action task that moves the first trick card into slot 0, then passes the turn.
     */
    public class DealLeftAction extends Task {
        public boolean firstPass = true;

        @Override
        public void reset() {
            firstPass = true;
            setFinished(false);
        }

        @Override
        public boolean update(float deltaTime) {
            // The turn flips only once per run; a finished task must not touch trickCards again.
            if (isFinished()) return true;
            Card card = trickCards.get(0);
            // The first pass only starts the animation; later frames poll until the card stops,
            // and only then is the turn handed over.
            if (firstPass) {
                leftSoundTask(Game.this).b().a(cardSoundName);
                if (currentPlayer == 1) {
                    card.showBack();
                }
                // The turns and the slide are queued together before the card arrives, unlike
                // DealAction, which turns only after arrival.
                card.turnTo(6f);
                card.slideTo(new Vector2(Layout.cardXOffsets[0], 120));
                card.turnTo(2f);
                firstPass = false;
            } else {
                if (!card.getCardView().isAnimating()) {
                    setFinished(true);
                    currentPlayer = 1 - currentPlayer;
                }
            }
            return true;
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            return true;
        }

        @Override
        public Task getNext() {
            // Only the first queued follower runs next; null ends the chain.
            if (nextTasks.size() != 0) {
                return nextTasks.get(0);
            }
            return null;
        }
    }

    /**
     * Action task that moves the second trick card into slot 1, then passes the turn.
     */
    public class DealAnimationB extends Task {
        public boolean firstPass = true;

        @Override
        public void reset() {
            firstPass = true;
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
            if (isFinished()) return true;
            Card card = trickCards.get(1);
            if (firstPass) {
                rightSoundTask(Game.this).b().a(cardSoundName);
                if (currentPlayer == 1) {
                    card.showBack();
                }
                card.slideTo(new Vector2(Layout.cardXOffsets[1], 120));
                firstPass = false;
            } else {
                if (!card.getCardView().isAnimating()) {
                    card.turnTo(3f);
                    setFinished(true);
                    currentPlayer = 1 - currentPlayer;
                }
            }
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
            elapsed += deltaTime;
            // The result waits until at least 0.5 of accumulated deltaTime, so both cards are
            // visible before they move.
            if (elapsed < 0.5f) return true;

            dealer = -1;
            // From here on the suit of the first card played decides the trick.
            leadCardIndex = trickCards.get(0).suit;
            boolean followedSuit = false;
            Card card0 = trickCards.get(0);
            Card card1 = trickCards.get(1);

            if (players.get(1).getTable() != null) {
                players.get(1).getTable().observeTrick(card0, card1);
            }

            if (card0.getSuit() == leadCardIndex) {
                if (card1.getSuit() == leadCardIndex) {
                    followedSuit = true;
                    // On equal point values the second card wins, because the strict > gives card1
                    // the trick.
                    if (card0.getPointValue() > card1.getPointValue()) {
                        dealer = 0;
                    } else {
                        dealer = 1;
                    }
                } else {
                    dealer = 0;
                }
            } else {
                if (card1.getSuit() == leadCardIndex) {
                    dealer = 1;
                    followedSuit = true;
                } else if (card1.getSuit() == card0.getSuit()) {
                    followedSuit = true;
                    if (card0.getPointValue() > card1.getPointValue()) {
                        dealer = 0;
                    } else {
                        dealer = 1;
                    }
                } else {
                    dealer = 0;
                }
            }

            // currentPlayer is still the leader here, since the winner flip comes below. Moving
            // this check after the flip would change which player it applies to.
            if (currentPlayer == 1 &&
                    followedSuit &&
                    trickCards.get(0).getRank() != 2 &&
                    trickCards.get(0).getRank() != 1 &&
                    trickCards.get(0).getRank() != 0 &&
                    trickCards.get(1).getRank() != 0) {
                players.get(currentPlayer).getTable().noteSuitFollowed(trickCards.get(0).getSuit());
            }

            // Winner 1 means the second player took the trick. Example: leader 0 and dealer 1 give
            // currentPlayer 1.
            if (dealer != 0) {
                currentPlayer = 1 - currentPlayer;
            }

            ((TCUIButton) briscolaButtonSprites.get(currentPlayer)).b(true);
            ((TCUIButton) briscolaButtonSprites.get(1 - currentPlayer)).b(false);
            // Both cards go on the winner's pile before advanceTurn, so its counts include this
            // trick.
            players.get(currentPlayer).cards.add(trickCards.get(0));
            players.get(currentPlayer).cards.add(trickCards.get(1));

            // Runs after the winner flip, so it applies only when player 1 won without following
            // suit.
            if (currentPlayer == 1 && !followedSuit) {
                players.get(currentPlayer).getTable().markSuitVoid(trickCards.get(0).getSuit());
            }

            players.get(currentPlayer).advanceTurn(
                    trickCards.get(0).isAce() + trickCards.get(1).isAce(),
                    trickCards.get(0).isScoring() + trickCards.get(1).isScoring()
            );

            // isAce() returns a number and is summed. Applause needs at least one ace plus a
            // scoring card, clap exactly one ace; with an empty deck neither plays.
            if (trickCards.get(0).isAce() + trickCards.get(1).isAce() >= 1 &&
                    trickCards.get(0).isScoring() + trickCards.get(1).isScoring() > 0 &&
                    deck.getCards().size() != 0) {
                applauseTask(Game.this).b().a(applauseSound);
            } else if (trickCards.get(0).isAce() + trickCards.get(1).isAce() == 1 &&
                    deck.getCards().size() != 0) {
                clapTask(Game.this).b().a(clapSound);
            }

            // Called while trickCards still holds both cards; the clear comes after.
            isTrickComplete();
            trickCards.clear();
            setFinished(true);
            elapsed = 0f;
            return true;
        }
    }

    /**
     * Action task that compares the two played cards against the suit kept in
     * leadCardIndex, gives both cards to the winner and plays a sound for high totals.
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

        @Override
        public boolean update(float deltaTime) {
            elapsed += deltaTime;
            if (elapsed < 0.5f) return true;

            // Unlike PairComparisonStep, leadCardIndex is not reset here, so the suit kept from
            // the deal decides.
            dealer = -1;
            Card card0 = trickCards.get(0);
            Card card1 = trickCards.get(1);

            if (players.get(1).getTable() != null) {
                players.get(1).getTable().observeTrick(card0, card1);
            }

            if (card0.getSuit() == leadCardIndex) {
                if (card1.getSuit() == leadCardIndex) {
                    if (card0.getPointValue() > card1.getPointValue()) {
                        dealer = 0;
                    } else {
                        dealer = 1;
                    }
                } else {
                    dealer = 0;
                }
            } else {
                if (card1.getSuit() == leadCardIndex) {
                    dealer = 1;
                } else if (card1.getSuit() != card0.getSuit()) {
                    dealer = 0;
                } else if (card0.getPointValue() > card1.getPointValue()) {
                    dealer = 0;
                } else {
                    dealer = 1;
                }
            }

            if (dealer != 0) {
                currentPlayer = 1 - currentPlayer;
            }

            ((TCUIButton) briscolaButtonSprites.get(currentPlayer)).b(true);
            ((TCUIButton) briscolaButtonSprites.get(1 - currentPlayer)).b(false);
            players.get(currentPlayer).cards.add(trickCards.get(0));
            players.get(currentPlayer).cards.add(trickCards.get(1));

            players.get(currentPlayer).advanceTurn(
                    trickCards.get(0).isAce() + trickCards.get(1).isAce(),
                    trickCards.get(0).isScoring() + trickCards.get(1).isScoring()
            );

            // Thresholds are on the isAce() sum: 21 or more applauds, 13 or more claps, and
            // nothing plays once the deck is empty.
            if (trickCards.get(0).isAce() + trickCards.get(1).isAce() >= 21 &&
                    deck.getCards().size() != 0) {
                applauseTaskB(Game.this).b().a(applauseSound);
            } else if (trickCards.get(0).isAce() + trickCards.get(1).isAce() >= 13 &&
                    deck.getCards().size() != 0) {
                clapTaskB(Game.this).b().a(clapSound);
            }

            trickCards.clear();
            setFinished(true);
            elapsed = 0f;
            return true;
        }
    }

    /**
     * Action task that moves the first trick card into slot 0, turns it once it
     * has arrived and passes the turn.
     */
    public class DealAction extends Task {
        public boolean firstPass = true;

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
            if (isFinished()) return true;
            Card card = trickCards.get(0);
            if (firstPass) {
                dealSoundTask(Game.this).b().a(cardSoundName);
                if (currentPlayer == 1) {
                    card.showBack();
                }
                card.slideTo(new Vector2(Layout.cardXOffsets[0], 120));
                firstPass = false;
            } else {
                if (!card.getCardView().isAnimating()) {
                    card.turnTo(2f);
                    setFinished(true);
                    currentPlayer = 1 - currentPlayer;
                }
            }
            return true;
        }

        @Override
        public void reset() {
            firstPass = true;
            setFinished(false);
        }
    }

    /**
     * Action task that picks the starting player, deals six cards one at a time
     * and then sets aside the card whose suit is kept in leadCardIndex.
     */
    public class DealSequenceStep extends Task {
        public boolean firstPass = true;
        public boolean starterChosen = false;
        public int cardIndex;
        public int stepIndex = 0;
        public float tempTime = 0.0f;

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            return false;
        }

        public DealSequenceStep() {
            deckReceived = false;
            dealDone = false;
            actionReady = false;
            // Dealing starts at the top of a 40-card deck: indices 39 down to 34 are dealt, 33 is
            // set aside, and reaching 32 ends the task.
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
                // The starter is picked once per deal; returning early below leaves starterChosen
                // false so the choice is retried next frame.
                if (currentPlayerSeat() != null) {
                    if (currentPlayerSeat().localMultiplayerId == -1 && !currentPlayerSeat().onlineGame && !currentPlayerSeat().invitedGame) {
                        if (lastStarter == -1) {
                            currentPlayer = new Random().nextInt(2);
                        } else {
                            currentPlayer = 1 - lastStarter;
                        }
                        lastStarter = currentPlayer;
                    } else {
                        tempTime += frameDelta(Game.this);
                        // Multiplayer seats wait until 1000 units of frameDelta have built up
                        // before setting the mode.
                        if (tempTime < 1000) return true;
                        gameMode = currentPlayerSeat().localMultiplayerId;
                        isOnlineGame = currentPlayerSeat().invitedGame;
                        isNetworkGame = currentPlayerSeat().onlineGame;

                        // The seat with serverMultiplayerId 1 clears the trick and leads first;
                        // any other seat waits for deckReceived and starts as player 1.
                        if (currentPlayerSeat().serverMultiplayerId == 1) {
                            clearTrickState();
                        } else if (!deckReceived) {
                            return true;
                        }

                        if (lastStarter == -1) {
                            if (currentPlayerSeat().serverMultiplayerId == 1) {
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
                if (cardIndex >= 34) {
                    sweepSoundTask(Game.this).b().a(cardSoundName);
                    TCUIBaseText labelText = (TCUIBaseText) briscolaSprites.get(5);
                    ((AttachedEffect) labelText.g().get(0)).getEffect().setEnabled(true);
                    // Remaining-card label. Example: stepIndex 0 shows "39", stepIndex 5 shows
                    // "34".
                    labelText.d(Integer.toString(40 - stepIndex - 1));
                    labelText.c(labelEffectA(Game.this));

                    ((AttachedEffect) ((TCUIImage) briscolaSprites.get(4)).g().get(0)).getEffect().setEnabled(true);
                    ((TCUIButton) briscolaButtonSprites.get(0)).b(false);
                    ((TCUIButton) briscolaButtonSprites.get(1)).b(false);

                    TCUIBaseText scoreText0 = (TCUIBaseText) briscolaSprites.get(1);
                    // Local games at difficulty 4 hide both scores as "??".
                    if (gameMode == -1 && !isNetworkGame && !isOnlineGame && currentPlayerSeat().difficulty == 4) {
                        scoreText0.d("??");
                    } else {
                        scoreText0.d("0");
                    }
                    scoreText0.c(labelEffectB(Game.this));

                    TCUIBaseText scoreText1 = (TCUIBaseText) briscolaSprites.get(3);
                    if (gameMode == -1 && !isNetworkGame && !isOnlineGame && currentPlayerSeat().difficulty == 4) {
                        scoreText1.d("??");
                    } else {
                        scoreText1.d("0");
                    }
                    scoreText1.c(labelEffectC(Game.this));

                    isTrickComplete();

                    Card cardToDeal = (Card) deck.getCards().get(cardIndex);
                    int dealTarget;
                    // The player who does not start gets the first card. Example: with
                    // currentPlayer 0, targets go 1,0,1,0,1,0.
                    if (currentPlayer == 1) {
                        dealTarget = 0;
                    } else {
                        dealTarget = 1;
                    }

                    // cards alternate between the two players
                    if (stepIndex % 2 == 1) {
                        dealTarget = 1 - dealTarget;
                    }

                    // Steps pair up in slots: stepIndex 0..5 gives cardAreaIndex 0,0,1,1,2,2, so x
                    // slots 2,2,1,1,0,0.
                    int cardAreaIndex = stepIndex / 2;
                    float dealYPos = 170;
                    // Player 1's cards land at y 32 face down; player 0's land at y 170, turned by
                    // 180 degrees of yaw.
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
                    pickSoundTask(Game.this).b().a(cardSoundName);
                    Card pickCard = (Card) deck.getCards().get(33);
                    // This card's suit is kept for PairScoringStep before the card slides off to x
                    // 5.
                    leadCardIndex = pickCard.getSuit();
                    pickCard.slideTo(new Vector2(cardXPositions[1], 120));
                    pickCard.showBack();
                    pickCard.turnTo(1.5f);
                    pickCard.rotateBack();
                    pickCard.slideTo(new Vector2(5, 120));
                }
                firstPass = false;
            } else {
                // Checked before the get below, so index 32 is never animated or dealt.
                if (cardIndex == 32) {
                    setFinished(true);
                    trickCards.clear();
                    return true;
                }

                Card cardToFinish = (Card) deck.getCards().get(cardIndex);
                if (!cardToFinish.getCardView().isAnimating()) {
                    // the set-aside card goes to the bottom of the deck
                    if (cardIndex == 33) {
                        // Net effect on 40 cards: the dealt cards stay at 34..39, the set-aside
                        // card moves to 0, and the old 0..32 shift to 1..33.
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
            actionReady = false;
            cardIndex = 39;
            stepIndex = 0;
            tempTime = 0.0f;
            captureState();
            setFinished(false);
        }

        /**
         * Local games leave gameMode and the network flags unchanged; only multiplayer seats copy
         * theirs in. With no seat, nothing changes.
         */
        public void captureState() {
            if (currentPlayerSeat() == null) return;

            if (currentPlayerSeat().localMultiplayerId == -1 && !currentPlayerSeat().onlineGame && !currentPlayerSeat().invitedGame) {
                return;
            }

            gameMode = currentPlayerSeat().localMultiplayerId;
            isOnlineGame = currentPlayerSeat().invitedGame;
            isNetworkGame = currentPlayerSeat().onlineGame;
        }
    }
}
