package app.jaldavan.game;

import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.math.Vector2;

import app.jaldavan.engine.action.GameAction;
import app.jaldavan.engine.graphics.GraphicsResource;
import app.jaldavan.engine.layer.Layer;
import app.jaldavan.engine.list.ListItem;
import app.jaldavan.engine.list.view.ItemListView;
import app.jaldavan.engine.model.Sprite;
import app.jaldavan.engine.timer.Animator;
import app.jaldavan.engine.widget.Widget;
import app.jaldavan.game.deck.DeckView;
import java.util.ArrayList;
import net.drkappa.game.jaldavan.R;
import net.drkappa.tyche.ui.elements.TCUIBaseText;

public class Game extends BaseScreen {

	public String label;
	public GraphicsResource graphics = null;
	public Layer layer = null;
	public CardSet cardSet = null;
	public Animator animator = null;
	public Animator secondAnimator = null;
	public Animator thirdAnimator = null;
	public Animator fourthAnimator = null;
	public ArrayList<Sprite> sprites = null;
	public Layer overlayLayer = null;
	public Sprite firstSprite = null;
	public Sprite secondSprite = null;
	public Sprite thirdSprite = null;
	public Sprite fourthSprite = null;
	public DeckView deck = null;
	public Widget actionButton = null;
	public ArrayList<Widget> buttons = null;
	public ItemListView okButtonView = null;
	public ArrayList<Widget> messageList = null;
	public ItemListView dealtCardGroup = null;
	public boolean deckLoaded = false;
	public int gameMode = -1;
	public boolean isNetworkGame = false;
	public boolean isOnlineGame = false;
	public int targetScore = 21;
	public boolean autoPlay = false;
	public int currentPlayer = 0;
	public ArrayList<Card> trickCards = null;
	public ArrayList<Player> players = null;
	public ArrayList<Card> handCards2 = null;
	public int selectedIndex = -1;
	public Statistics statistics = null;
	public Sprite fifthSprite = null;
	public int cardCount = 0;
	public int roundCount2 = 0;
	public boolean resultShown = false;
	public String cardSoundName = "Card";
	public String clapSound = "Clap";
	public String booSound = "Boo";
	public String applauseSound = "Applause";
	public float[] values = {0.0F, 0.0F, 0.0F, 0.0F, 0.0F};
	public boolean active = false;
	public int achievementCount = 0;
	public ArrayList<Integer> achievementIndexes = null;
	public int achievementCursor = -1;
	public int totalPoints = 0;
	public boolean cardPlayed = false;
	public boolean endOfGameMode = false;

	/**
	 * Reads handCards2 live on each call, so it sees later changes to that list and needs it to be
	 * set before use.
	 */
	public class CardListAdapter extends ItemListView {

	    @Override
	    public ListItem getCard(int index) {
	        return handCards2.get(index);
	    }

	    @Override
	    public int getCount() {
	        return handCards2.size();
	    }

	}

	public class RoundScoringAction extends GameAction {
	    public float roundTimer = 0.0F;
	    public int okCountdown = 0;
	    public int roundPointsA = 0;
	    public int roundPointsB = 0;

	    @Override
	    public boolean update(float delta) {

	        if (isFinished()) {
	            return true;
	        }

	        // A zero roundTimer marks the first tick after reset(), so the tally, the score table
	        // and the statistics run once per round. Every later tick only adds delta and handles
	        // the OK button and the end of the round.
	        if (roundTimer == 0.0F) {

	            // First tick: tally the round and fill in the score table.

	            roundPointsA = 0;
	            roundPointsB = 0;

	            if (isFirstSeatHuman(Game.this)) {
	                players.get(0).currentTurn++;

	                players.get(0).seatIndex = 0;
	                players.get(1).seatIndex = 0;

	            } else {
	                players.get(1).currentTurn++;

	                players.get(1).seatIndex = 0;
	                players.get(0).seatIndex = 0;

	            }

	            isTrickComplete();

	            players.get(0).syncTurnToScore();
	            players.get(1).syncTurnToScore();

	            // Totals before this round.

	            int p1Tricks = cardCount;
	            int p2Tricks = roundCount2;

	            isTrickComplete();
	            // Every addition goes twice: roundPointsA and roundPointsB hold only this round
	            // and pick the sound below, while cardCount and roundCount2 keep the game totals
	            // that are checked against targetScore.
	            roundPointsA += players.get(0).currentTurn;
	            roundPointsB += players.get(1).currentTurn;

	            cardCount += players.get(0).currentTurn;
	            roundCount2 += players.get(1).currentTurn;

	            // messageList needs at least 27 entries, up to index 26, and entries 9 to 26 used
	            // here must be TCUIBaseText, or the cast fails.
	            TCUIBaseText uibasetext99 = (TCUIBaseText) messageList.get(9);
	            uibasetext99.d(Integer.toString(p1Tricks));
	            uibasetext99.c(styleSlot9(Game.this));

	            TCUIBaseText uibasetext1010 = (TCUIBaseText) messageList.get(10);
	            uibasetext1010.d(Integer.toString(p2Tricks));
	            uibasetext1010.c(styleSlot10(Game.this));

	            // With automatic tallying the score details are added too; otherwise they are shown as "X".

	            if (autoPlay) {

	                roundPointsA += players.get(0).getScore().kind2Count;
	                roundPointsB += players.get(1).getScore().kind2Count;

	                cardCount += players.get(0).getScore().kind2Count;
	                roundCount2 += players.get(1).getScore().kind2Count;

	                TCUIBaseText uibasetext1111 = (TCUIBaseText) messageList.get(11);
	                uibasetext1111.d(Integer.toString(players.get(0).getScore().kind2Count));
	                uibasetext1111.c(styleSlot11(Game.this));

	                TCUIBaseText uibasetext1212 = (TCUIBaseText) messageList.get(12);
	                uibasetext1212.d(Integer.toString(players.get(1).getScore().kind2Count));
	                uibasetext1212.c(styleSlot12(Game.this));

	                roundPointsA += players.get(0).getScore().kind1Count;
	                roundPointsB += players.get(1).getScore().kind1Count;

	                cardCount += players.get(0).getScore().kind1Count;
	                roundCount2 += players.get(1).getScore().kind1Count;

	                TCUIBaseText uibasetext1313 = (TCUIBaseText) messageList.get(13);
	                uibasetext1313.d(Integer.toString(players.get(0).getScore().kind1Count));
	                uibasetext1313.c(styleSlot13(Game.this));

	                TCUIBaseText uibasetext1414 = (TCUIBaseText) messageList.get(14);
	                uibasetext1414.d(Integer.toString(players.get(1).getScore().kind1Count));
	                uibasetext1414.c(styleSlot14(Game.this));

	                roundPointsA += players.get(0).getScore().kind0Count;
	                roundPointsB += players.get(1).getScore().kind0Count;

	                cardCount += players.get(0).getScore().kind0Count;
	                roundCount2 += players.get(1).getScore().kind0Count;

	                TCUIBaseText uibasetext1515 = (TCUIBaseText) messageList.get(15);
	                uibasetext1515.d(Integer.toString(players.get(0).getScore().kind0Count));
	                uibasetext1515.c(styleSlot15(Game.this));

	                TCUIBaseText uibasetext1616 = (TCUIBaseText) messageList.get(16);
	                uibasetext1616.d(Integer.toString(players.get(1).getScore().kind0Count));
	                uibasetext1616.c(styleSlot16(Game.this));

	                // Sum the four meld entries of each player.

	                int p1Melds = 0;
	                int p2Melds = 0;

	                // meldFlags must hold at least four entries per player; each one is added as
	                // points.
	                for (int gfi = 0; gfi < 4; gfi++) {
	                    p1Melds += players.get(0).getScore().meldFlags[gfi];
	                    p2Melds += players.get(1).getScore().meldFlags[gfi];
	                }

	                roundPointsA += p1Melds;
	                roundPointsB += p2Melds;

	                cardCount += p1Melds;
	                roundCount2 += p2Melds;

	                TCUIBaseText uibasetext1717 = (TCUIBaseText) messageList.get(17);
	                uibasetext1717.d(Integer.toString(p1Melds));
	                uibasetext1717.c(styleSlot17(Game.this));

	                TCUIBaseText uibasetext1818 = (TCUIBaseText) messageList.get(18);
	                uibasetext1818.d(Integer.toString(p2Melds));
	                uibasetext1818.c(styleSlot18(Game.this));

	            } else {

	                TCUIBaseText uibasetext911 = (TCUIBaseText) messageList.get(11);
	                uibasetext911.d("X");
	                uibasetext911.c(blankStyle11(Game.this));

	                TCUIBaseText uibasetext121 = (TCUIBaseText) messageList.get(12);
	                uibasetext121.d("X");
	                uibasetext121.c(blankStyle12(Game.this));

	                TCUIBaseText uibasetext131 = (TCUIBaseText) messageList.get(13);
	                uibasetext131.d("X");
	                uibasetext131.c(blankStyle13(Game.this));

	                TCUIBaseText uibasetext141 = (TCUIBaseText) messageList.get(14);
	                uibasetext141.d("X");
	                uibasetext141.c(blankStyle14(Game.this));

	                TCUIBaseText uibasetext151 = (TCUIBaseText) messageList.get(15);
	                uibasetext151.d("X");
	                uibasetext151.c(blankStyle15(Game.this));

	                TCUIBaseText uibasetext161 = (TCUIBaseText) messageList.get(16);
	                uibasetext161.d("X");
	                uibasetext161.c(blankStyle16(Game.this));

	                TCUIBaseText uibasetext171 = (TCUIBaseText) messageList.get(17);
	                uibasetext171.d("X");
	                uibasetext171.c(blankStyle17(Game.this));

	                TCUIBaseText uibasetext181 = (TCUIBaseText) messageList.get(18);
	                uibasetext181.d("X");
	                uibasetext181.c(blankStyle18(Game.this));
	            }

	            // Show the players' points for the round.

	            TCUIBaseText uibasetext191 = (TCUIBaseText) messageList.get(19);
	            uibasetext191.d(Integer.toString(players.get(0).currentTurn));
	            uibasetext191.c(styleSlot19(Game.this));

	            TCUIBaseText uibasetext201 = (TCUIBaseText) messageList.get(20);
	            uibasetext201.d(Integer.toString(players.get(1).currentTurn));
	            uibasetext201.c(styleSlot20(Game.this));

	            if (isFirstSeatHuman(Game.this)) {

	                TCUIBaseText uibasetext111 = (TCUIBaseText) messageList.get(21);
	                uibasetext111.d(yesLabel0(Game.this).getContext().getString(R.string.game_result_yes));
	                uibasetext111.c(styleSlot21A(Game.this));

	                TCUIBaseText uibasetext121 = (TCUIBaseText) messageList.get(22);
	                uibasetext121.d(noLabel1(Game.this).getContext().getString(R.string.game_result_no));
	                uibasetext121.c(styleSlot22A(Game.this));

	            } else {

	                TCUIBaseText uibasetext111 = (TCUIBaseText) messageList.get(21);
	                uibasetext111.d(noLabel0(Game.this).getContext().getString(R.string.game_result_no));
	                uibasetext111.c(styleSlot21B(Game.this));

	                TCUIBaseText uibasetext121 = (TCUIBaseText) messageList.get(22);
	                uibasetext121.d(yesLabel1(Game.this).getContext().getString(R.string.game_result_yes));
	                uibasetext121.c(styleSlot22B(Game.this));

	            }

	            // Show the total score so far.

	            TCUIBaseText uibasetext231 = (TCUIBaseText) messageList.get(23);
	            uibasetext231.d(Integer.toString(cardCount));
	            uibasetext231.c(styleSlot23(Game.this));

	            TCUIBaseText uibasetext241 = (TCUIBaseText) messageList.get(24);
	            uibasetext241.d(Integer.toString(roundCount2));
	            uibasetext241.c(styleSlot24(Game.this));

	            // Enable the button so the player can close the window.

	            TCUIBaseText uibasetext261 = (TCUIBaseText) messageList.get(26);

	            // A local game is gameMode -1 with neither network nor online set. Only that case
	            // shows a plain OK. Other games start the label at five seconds to match
	            // okCountdown.
	            if ((gameMode == -1 && !isNetworkGame && !isOnlineGame)) {
	                uibasetext261.d("OK");
	            } else {
	                uibasetext261.d("OK (5)");
	            }

	            uibasetext261.c(okStyle(Game.this));

	            // cardPlayed holds the round screen open. Below, it is cleared only after the
	            // wait, so a local game stays here until cardPlayed is cleared outside this
	            // method.
	            cardPlayed = true;

	            okButtonView.setVisible(true);

	            okCountdown = 5;

	            // Seat 1 is the fallback when no player is active. The seat indexes the per-seat
	            // statistics arrays, so it must stay within their length.
	            int startingPlayerSeat = 1;

	            if (hasActivePlayer()) {
	                Settings startingPlayer = currentPlayerSeat();
	                startingPlayerSeat = startingPlayer.seat;
	            }

	            // Record the round points in the statistics.

	            if ((gameMode == -1 && !isNetworkGame && !isOnlineGame)) {

	                // Statistics record only player 0's round points (roundPointsA), whatever the
	                // mode.
	                statistics.seatPoints[startingPlayerSeat] += roundPointsA;
	                statistics.seatTotals[startingPlayerSeat] += roundPointsA;

	                totalPoints += roundPointsA;
	            } else {

	                if ((!isNetworkGame && !isOnlineGame)) {
	                    statistics.kolyPoints += roundPointsA;
	                } else {
	                    statistics.onlinePoints += roundPointsA;
	                    statistics.onlineTotal += roundPointsA;
	                }

	                totalPoints += roundPointsA;
	            }

	        }

	        // This runs on the first tick too, so the countdown starts with that tick's delta.
	        roundTimer += delta;

	        // Local games stay here while cardPlayed is set; other games count down five seconds on the OK button.

	        if ((gameMode == -1 && !isNetworkGame && !isOnlineGame)) {

	            if (cardPlayed) {
	                return true;
	            }

	        } else if (roundTimer < 5.0F && cardPlayed) {

	            // The whole seconds left. For example, roundTimer 1.3 gives 4. The label changes
	            // only when this number changes, so it updates once per second, and at 5.0 the
	            // wait ends.
	            int time = 5 - (int) roundTimer;

	            if (time != okCountdown) {

	                okCountdown = time;

	                TCUIBaseText uibasetext261 = (TCUIBaseText) messageList.get(26);
	                uibasetext261.d("OK (" + Integer.toString(okCountdown) + ")");
	                uibasetext261.c(okCountdownStyle(Game.this));
	            }

	            return true;
	        }

	        // Reached when cardPlayed was cleared or, in non-local games, after five seconds.
	        cardPlayed = false;

	        okButtonView.setVisible(false);

	        // The game goes on: play a sound for the round result.

	        if ((cardCount < targetScore && roundCount2 < targetScore) ||
	                cardCount == roundCount2) {

	            Achievements.getInstance().award(Game.this, 1);

	            if (roundPointsA > roundPointsB) {
	                applauseHolder0(Game.this).getSoundPlayer().play(applauseSound);
	            } else if (roundPointsA == roundPointsB) {
	                clapHolder0(Game.this).getSoundPlayer().play(clapSound);
	            } else {
	                booHolder0(Game.this).getSoundPlayer().play(booSound);
	            }

	        }

	        // Both reached the target with the same score.

	        if (cardCount >= targetScore && roundCount2 >= targetScore && cardCount == roundCount2) {

	            if (!resultShown) {
	                resultShown = true;
	            }

	            clapHolder1(Game.this).getSoundPlayer().play(clapSound);

	        }

	        // The game is over: show the final result once.

	        if ((cardCount >= targetScore || roundCount2 >= targetScore) &&
	                cardCount != roundCount2 && !deckLoaded) {

	            if (endOfGameMode == false) {

	                Achievements.getInstance().award(Game.this, 1);
	                Achievements.getInstance().award(Game.this, 2);

	                collectAchievements();

	                statistics.bonusPoints += achievementCount;
	                statistics.bonusTotal += achievementCount;

	                totalPoints += achievementCount;

	                // buttons needs at least eight entries. Entry 1 gets the won/lost text, 2 the
	                // score "A-B" and 7 the points.
	                TCUIBaseText uibasetext11 = (TCUIBaseText) buttons.get(1);

	                // Same seat rule as for the round points, so wins, losses and games played
	                // land on the same seat.
	                int startingPlayerSeat = 1;

	                if (hasActivePlayer()) {
	                    Settings startingPlayer = currentPlayerSeat();
	                    startingPlayerSeat = startingPlayer.seat;
	                }

	                if ((gameMode == -1 && !isNetworkGame && !isOnlineGame)) {
	                    statistics.localPlayed[startingPlayerSeat]++;
	                } else {

	                    if ((!isNetworkGame && !isOnlineGame)) {
	                        statistics.kolyPlayed++;
	                    } else {
	                        statistics.onlinePlayed++;
	                    }
	                }

	                // The tie case was excluded above, so this else means player 1 is ahead.
	                if (cardCount > roundCount2) {

	                    applauseHolder1(Game.this).getSoundPlayer().play(applauseSound);

	                    uibasetext11.d(wonLabel(Game.this).getContext().getString(R.string.menu_eg_won));

	                    if ((gameMode == -1 && !isNetworkGame && !isOnlineGame)) {
	                        statistics.localWins[startingPlayerSeat]++;
	                    } else {

	                        if ((!isNetworkGame && !isOnlineGame)) {
	                            statistics.kolyWins++;
	                        } else {
	                            statistics.onlineWins++;
	                        }
	                    }
	                } else {

	                    booHolder1(Game.this).getSoundPlayer().play(booSound);

	                    uibasetext11.d(lostLabel(Game.this).getContext().getString(R.string.menu_eg_lost));

	                    if ((gameMode == -1 && !isNetworkGame && !isOnlineGame)) {
	                        statistics.localLosses[startingPlayerSeat]++;
	                    } else {

	                        if ((!isNetworkGame && !isOnlineGame)) {
	                            statistics.kolyLosses++;
	                        } else {
	                            statistics.onlineLosses++;
	                        }
	                    }
	                }

	                TCUIBaseText uibasetext21 = (TCUIBaseText) buttons.get(2);
	                uibasetext21.d(Integer.toString(cardCount) + "-" + Integer.toString(roundCount2));

	                TCUIBaseText uibasetext71 = (TCUIBaseText) buttons.get(7);
	                uibasetext71.d(pointsLabel(Game.this).getContext().getString(R.string.menu_eg_pts) + " "
	                        + Integer.toString(totalPoints));

	                actionButton.setVisible(true);

	                dealtCardGroup.setVisible(true);

	                endOfGameMode = true;

	                scheduleAchievementUpdate();
	            }
	            return true;

	        }

	        // Leaving the end-of-game screen starts a new game.

	        if (endOfGameMode) {

	            dealtCardGroup.setVisible(false);

	            endOfGameMode = false;

	            cardCount = 0;
	            roundCount2 = 0;

	            resultShown = false;

	            totalPoints = 0;

	            achievementCount = 0;
	            achievementIndexes.clear();
	            achievementCursor = -1;

	            // The turn advances only when the current seat is not local multiplayer (id -1),
	            // not online and not koly.
	            if (currentPlayerSeat().localMultiplayerId == -1 &&
	                    currentPlayerSeat().onlineGame == false &&
	                    currentPlayerSeat().kolyGame == false) {
	                advanceTurn();
	            }

	        }

	        // Prepare the table for the next hand.

	        players.clear();

	        deck.setCards(handCards2);

	        deck.refresh();

	        resetCardPositions();

	        deckLoaded = false;

	        setFinished(true);

	        return true;

	    }

	    @Override
	    public GameAction nextAction() {

	        // The match stop event is sent only when there is a next action to hand over to.
	        if (nextActions.size() != 0) {
	            sendMatchStopEvent();
	            return nextActions.get(0);
	        } else {
	            return null;
	        }

	    }

	    @Override
	    public void reset() {

	        // Five matches the "OK (5)" label set on the first tick, so the first countdown check
	        // does not redraw it.
	        okCountdown = 5;

	        roundTimer = 0.0F;

	        roundPointsA = 0;
	        roundPointsB = 0;

	        this.setFinished(false);

	    }

	    /**
	     * Touches are consumed and ignored while this action runs.
	     */
	    @Override
	    public boolean onTouch(View view, MotionEvent event) {
	        return true;
	    }

	}

	public class DealRightAction extends GameAction {

	    public boolean firstTick = true;

	    @Override
	    public boolean update(float delta) {

	        if (isFinished()) {
	            return true;
	        }

	        // The right-hand deal always moves trickCards entry 1, so the list needs at least two
	        // cards.
	        Card tempCard = trickCards.get(1);

	        // The first tick only starts the sound, the flip and the slide. Later ticks just wait
	        // for the card view to stop moving.
	        if (firstTick) {

	            cardSoundHolder1(Game.this).getSoundPlayer().play(cardSoundName);

	            // On player 1's turn the card is shown from the back.

	            if (currentPlayer == 1) {
	                tempCard.showBack();
	            }

	            tempCard.turnTo(7.0F);

	            tempCard.slideTo(new Vector2(Achievements.SLOT_X[1], 120.0F));
	            tempCard.turnTo(3.0F);

	            firstTick = false;
	        } else if (tempCard.getCardView().isMoving() == false) {

	            // The card is in place, so finish and pass the turn to the other player.

	            setFinished(true);

	            // This toggles between 0 and 1 and assumes currentPlayer is one of them.
	            currentPlayer = 1 - currentPlayer;

	        }

	        return true;

	    }

	    @Override
	    public GameAction nextAction() {

	        if (nextActions.size() != 0) {
	            return nextActions.get(0);
	        } else {
	            return null;
	        }

	    }

	    @Override
	    public void reset() {

	        // Without this reset a reused action would skip the sound and slide and finish as soon
	        // as the card is still.
	        firstTick = true;

	        this.setFinished(false);

	    }

	    @Override
	    public boolean onTouch(View view, MotionEvent event) {
	        return true;
	    }

	}

	public class DealLeftAction extends GameAction {

	    public boolean firstPass = true;

	    @Override
	    public boolean update(float delta) {

	        if (isFinished()) {
	            return true;
	        }

	        // The left-hand deal always moves trickCards entry 0 to slot 0 at the same height as
	        // the right-hand card.
	        Card tempCard = trickCards.get(0);

	        if (firstPass) {

	            cardSoundHolder0(Game.this).getSoundPlayer().play(cardSoundName);

	            // On player 1's turn the card is shown from the back.

	            if (currentPlayer == 1) {
	                tempCard.showBack();
	            }

	            tempCard.turnTo(6.0F);

	            tempCard.slideTo(new Vector2(Achievements.SLOT_X[0], 120.0F));
	            tempCard.turnTo(2.0F);

	            firstPass = false;
	        } else if (tempCard.getCardView().isMoving() == false) {

	            // The card is in place, so finish and pass the turn to the other player.

	            setFinished(true);

	            // The same 0/1 toggle as in the right-hand deal.
	            currentPlayer = 1 - currentPlayer;

	        }

	        return true;

	    }

	    @Override
	    public GameAction nextAction() {

	        if (nextActions.size() != 0) {
	            return nextActions.get(0);
	        } else {
	            return null;
	        }

	    }

	    @Override
	    public void reset() {

	        firstPass = true;

	        this.setFinished(false);

	    }

	    @Override
	    public boolean onTouch(View view, MotionEvent event) {
	        return true;
	    }

	}
}
