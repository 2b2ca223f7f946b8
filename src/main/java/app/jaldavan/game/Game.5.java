package app.jaldavan.game;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import app.jaldavan.engine.action.Action;
import app.jaldavan.engine.layer.Layer;
import app.jaldavan.engine.render.Renderable;
import app.jaldavan.engine.render.list.RenderList;
import app.jaldavan.engine.render.list.RenderNode;
import app.jaldavan.engine.sprite.Sprite;
import app.jaldavan.engine.ui.UIElement;
import app.jaldavan.game.deck.DeckView;
import net.drkappa.tyche.ui.elements.TCUIBaseText;
import net.drkappa.tyche.ui.elements.TCUIImage;

public class Game extends BaseScreen {
    public ArrayList<Sprite> buttonSprites = null;
    public Layer backgroundLayer = null;
    public Layer foregroundLayer = null;
    public DeckView deck = null;
    public ArrayList<UIElement> briscolaSprites = null;
    public ArrayList<UIElement> panelElements = null;
    public ArrayList<UIElement> dialogElements = null;
    public RenderList renderList = null;
    public boolean dealtFirst = false;
    public int currentPlayer = 0;
    public ArrayList<Move> trickCards = null;
    public ArrayList<Round> players = null;
    public ArrayList<Move> handCards2 = null;
    public Sprite backSprite = null;
    public int roundCount2 = 0;
    public String cardSoundName = "Card";
    /**
     * One x position per column; a slot's column is slot % 5.
     */
    public float[] cardXPositions = {0.0F, 0.0F, 0.0F, 0.0F, 0.0F};

    /**
     * Reads handCards2 on every call, so the count and the cards follow the list as it changes.
     */
    public class CardListAdapter extends RenderList {
        @Override
        public Renderable getCard(int i) {
            return Game.this.handCards2.get(i);
        }

        @Override
        public int getCount() {
            return Game.this.handCards2.size();
        }
    }

    public class DealSequenceAction extends Action {
        public ArrayList<Move> sortedCards = null;
        public ArrayList<Move> originalCards = null;
        public CardComparator sorter = null;
        public int moveCount = 0;
        public boolean firstStep = true;

        public DealSequenceAction() {
            moveCount = 0;
            sortedCards = new ArrayList<>();
            originalCards = new ArrayList<>();
            sorter = new CardComparator();
        }

        @Override
        public Action getNext() {
            // Board.update runs every time the next action is fetched, before the first queued
            // action is returned.
            Board.getInstance().update(Game.this, 0);
            if (nextActions.size() != 0) {
                return nextActions.get(0);
            }
            return null;
        }

        /**
         * reset is needed before the action runs again, because moveCount and firstStep drive the
         * deal sequence.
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

        /**
         * Each card takes two update phases: the firstStep pass starts its animation, then later
         * passes wait for it to stop before handing it over. After the second hand-over moveCount
         * is 2 and firstStep is true, so one pass only clears firstStep and the following pass
         * finishes.
         */
        @Override
        public boolean update(float f) {
            if (isFinished()) {
                return true;
            }
            if (firstStep) {
                if (moveCount < 2) {
                    Game.dealEngine(Game.this).getAudio().playSound(Game.this.cardSoundName);
                    TCUIBaseText image_stack_of_cards = (TCUIBaseText) Game.this.briscolaSprites.get(5);
                    // The counter shows the count after this card leaves: with 20 cards left it
                    // reads 19.
                    image_stack_of_cards.setText(Integer.toString(Game.this.deck.getCards().size() - 1));
                    image_stack_of_cards.refresh(Game.counterEngine(Game.this));
                    Move next_card_to_deal = (Move) Game.this.deck.getCards().get(Game.this.deck.getCards().size() - 1);
                    // A value of 1 sends the card to players.get(0) on the human rows, and 0 sends
                    // it to players.get(1) on the opponent rows. It starts opposite currentPlayer
                    // and flips on the second card, so the two cards alternate.
                    int player_to_deal = Game.this.currentPlayer == 1 ? 0 : 1;
                    if (moveCount % 2 != 0) {
                        player_to_deal = 1 - player_to_deal;
                    }
                    next_card_to_deal.slideTo(new Vector2(45.0f, 122.0f));
                    next_card_to_deal.showBack();
                    if (Game.this.currentPlayer == 1) {
                        Game.this.players.get(1).getTable().addFront(next_card_to_deal);
                    } else {
                        Game.this.players.get(1).getTable().addBack(next_card_to_deal);
                    }
                    next_card_to_deal.fadeTo(0.5f);
                    int sorted_index;
                    int row;
                    // Once dealtFirst is set, a card for players.get(0) is placed at its sorted
                    // position. The hand is rebuilt with the new card and sorted, and the card's
                    // index gives its slot. Slots run five per row, so index 7 gives row 1 and
                    // column cardXPositions[2].
                    if (player_to_deal == 1 && Game.this.dealtFirst) {
                        sortedCards.clear();
                        originalCards.clear();
                        List table_cards = Game.this.players.get(0).getDeck().getCards();
                        for (int i = 0; i < table_cards.size(); i++) {
                            ((ArrayList) sortedCards).add(table_cards.get(i));
                            ((ArrayList) originalCards).add(table_cards.get(i));
                        }
                        sortedCards.add(next_card_to_deal);
                        Collections.sort(sortedCards, sorter);
                        sorted_index = sortedCards.indexOf(next_card_to_deal);
                        row = sorted_index / 5;
                        // Move the cards already in hand to their new sorted positions
                        for (int i = 0; i < originalCards.size(); i++) {
                            for (int z = 0; z < sortedCards.size(); z++) {
                                // Existing cards are matched by comparator equality, not identity,
                                // so each one slides to the first sorted slot that compares equal
                                // to it.
                                if (sorter.compare(originalCards.get(i), sortedCards.get(z)) == 0) {
                                    Move addCard = originalCards.get(i);
                                    float[] yPosition = Board.humanRowY;
                                    float fl = yPosition[0];
                                    if (z >= 5) {
                                        fl = yPosition[1];
                                    }
                                    addCard.turnTo(getCardX(z));
                                    addCard.fadeTo(0.5f);
                                    addCard.slideTo(new Vector2(Game.this.cardXPositions[z % 5], fl));
                                    // Setting z past the end stops the inner search after the
                                    // first match.
                                    z = sortedCards.size();
                                }
                            }
                        }
                    } else {
                        sorted_index = 0;
                        row = 0;
                    }
                    if (player_to_deal == 0 || !Game.this.dealtFirst) {
                        // Cards for players.get(1), and all cards before dealtFirst, go to the
                        // receiver's first free slot, so the row is that slot divided by five.
                        row = Game.this.players.get(1 - player_to_deal).findFreeSlot() / 5;
                    }
                    float d = Board.opponentRowY[row];
                    if (player_to_deal == 1) {
                        d = Board.humanRowY[row];
                    } else {
                        // Opponent cards are turned by a 180-degree yaw and their faces are
                        // hidden.
                        next_card_to_deal.getCardView().setYaw(180.0f);
                    }
                    // While the last card is dealt, the stack counter and the image at
                    // briscolaSprites index 4 are hidden.
                    if (Game.this.deck.count() == 1) {
                        ((RenderNode) image_stack_of_cards.getNodes().get(0)).getItem().setVisible(false);
                        TCUIImage suit_img = (TCUIImage) Game.this.briscolaSprites.get(4);
                        ((RenderNode) suit_img.getNodes().get(0)).getItem().setVisible(false);
                    }
                    if (player_to_deal != 1) {
                        next_card_to_deal.hideFace();
                    }
                    if (player_to_deal == 0 || !Game.this.dealtFirst) {
                        int receiver = 1 - player_to_deal;
                        next_card_to_deal.turnTo(getCardX(Game.this.players.get(receiver).findFreeSlot()));
                        next_card_to_deal.slideTo(new Vector2(Game.this.cardXPositions[Game.this.players.get(receiver).findFreeSlot() % 5], d));
                    }
                    if (player_to_deal == 1 && Game.this.dealtFirst) {
                        next_card_to_deal.turnTo(getCardX(sorted_index));
                        next_card_to_deal.slideTo(new Vector2(Game.this.cardXPositions[sorted_index % 5], d));
                    }
                }
                firstStep = false;
            } else if (moveCount == 2) {
                setFinished(true);
                // Trick cards are cleared only after both cards have been dealt.
                Game.this.trickCards.clear();
                return true;
            } else {
                Move next_card_to_deal = (Move) Game.this.deck.getCards().get(Game.this.deck.getCards().size() - 1);
                if (!next_card_to_deal.getCardView().isMoving()) {
                    int i = Game.this.currentPlayer == 1 ? 0 : 1;
                    if (moveCount % 2 != 0) {
                        i = 1 - i;
                    }
                    Game.this.players.get(1 - i).playCard(Game.this.players.get(1 - i).findFreeSlot(), next_card_to_deal);
                    // The model hand is sorted only in the same case where the animation already
                    // slid cards to sorted positions, so the two stay consistent.
                    if (i == 1 && Game.this.dealtFirst) {
                        Game.this.players.get(0).sortHand();
                    }
                    if (i == 0) {
                        Game.this.players.get(1).shuffleIfFull();
                    }
                    Game.this.deck.removeTop();
                    firstStep = true;
                    moveCount++;
                }
            }
            return true;
        }
    }

    /**
     * The slot count must match getCard exactly, since the list is walked by index from 0 to
     * getCount() - 1.
     */
    public class LargeTableSlots extends RenderList {
        // Draw order: deck cards, both hands, both players' last captured pair, then cards on the table
        @Override
        public Renderable getCard(int i) {
            int index = i;
            // With more than 34 deck cards, 8 slots are drawn: the top seven cards, from the top
            // down, then the bottom card.
            if (Game.this.deck.getCards().size() > 34) {
                if (i <= 6) {
                    return (Renderable) Game.this.deck.getCards().get((Game.this.deck.getCards().size() - 1) - i);
                }
                if (i == 7) {
                    return (Renderable) Game.this.deck.getCards().get(0);
                }
                index = i - 8;
            }
            // With 3 to 34 deck cards, only the bottom, the top and the second-from-top cards are
            // drawn.
            if (Game.this.deck.getCards().size() > 2 && Game.this.deck.getCards().size() <= 34) {
                if (i == 0) {
                    return (Renderable) Game.this.deck.getCards().get(0);
                }
                if (i == 1) {
                    return (Renderable) Game.this.deck.getCards().get(Game.this.deck.getCards().size() - 1);
                }
                if (i == 2) {
                    return (Renderable) Game.this.deck.getCards().get(Game.this.deck.getCards().size() - 2);
                }
                index -= 3;
            }
            if (Game.this.deck.getCards().size() == 2) {
                if (i == 0) {
                    return (Renderable) Game.this.deck.getCards().get(0);
                }
                if (i == 1) {
                    return (Renderable) Game.this.deck.getCards().get(Game.this.deck.getCards().size() - 1);
                }
                index -= 2;
            }
            if (Game.this.deck.getCards().size() == 1) {
                if (i == 0) {
                    return (Renderable) Game.this.deck.getCards().get(0);
                }
                index--;
            }
            if (!(Game.this.players == null || Game.this.players.size() == 0)) {
                if (index < Game.this.players.get(0).getDeck().getCount()) {
                    return Game.this.players.get(0).getDeck().getCard(index);
                }
                index -= Game.this.players.get(0).getDeck().getCount();
                if (index < Game.this.players.get(1).getDeck().getCount()) {
                    return Game.this.players.get(1).getDeck().getCard(index);
                }
                index -= Game.this.players.get(1).getDeck().getCount();
                // A non-empty captured list adds two slots, its last two entries, so it must then
                // hold at least two cards.
                if (Game.this.players.get(0).cards.size() != 0) {
                    if (index == 0) {
                        return Game.this.players.get(0).cards.get(Game.this.players.get(0).cards.size() - 1);
                    }
                    if (index == 1) {
                        return Game.this.players.get(0).cards.get(Game.this.players.get(0).cards.size() - 2);
                    }
                    index -= 2;
                }
                if (Game.this.players.get(1).cards.size() != 0) {
                    if (index == 0) {
                        return Game.this.players.get(1).cards.get(Game.this.players.get(1).cards.size() - 1);
                    }
                    if (index == 1) {
                        return Game.this.players.get(1).cards.get(Game.this.players.get(1).cards.size() - 2);
                    }
                    index -= 2;
                }
            }
            // Trick cards come last, so they draw over everything else.
            if (index < Game.this.trickCards.size()) {
                return Game.this.trickCards.get(index);
            }
            return null;
        }

        @Override
        public int getCount() {
            int i;
            // Example: 30 deck cards, hands of 3 and 3, player 0 with captures and one trick card
            // give 3 + 3 + 3 + 2 + 1 = 12 slots.
            if (Game.this.deck.getCards().size() > 34) {
                i = 8;
            } else if (Game.this.deck.getCards().size() <= 2 || Game.this.deck.getCards().size() > 34) {
                i = Game.this.deck.getCards().size() == 2 ? 2 : Game.this.deck.getCards().size() == 1 ? 1 : 0;
            } else {
                i = 3;
            }
            if (!(Game.this.players == null || Game.this.players.size() == 0)) {
                i = (i + Game.this.players.get(0).getDeck().getCount()) + Game.this.players.get(1).getDeck().getCount();
                if (Game.this.players.get(0).cards.size() != 0) {
                    i += 2;
                }
                if (Game.this.players.get(1).cards.size() != 0) {
                    i += 2;
                }
            }
            return i + Game.this.trickCards.size();
        }
    }

    public class MediumTableSlots extends RenderList {
        @Override
        public Renderable getCard(int i) {
            // With more than 20 deck cards, every slot index is read from the deck, counting down
            // from the top.
            if (Game.this.deck.getCards().size() > 20) {
                return (Renderable) Game.this.deck.getCards().get((Game.this.deck.getCards().size() - 1) - i);
            }
            if (Game.this.deck.getCards().size() <= 2 || Game.this.deck.getCards().size() > 20) {
                if (Game.this.deck.getCards().size() == 2) {
                    if (i == 0) {
                        return (Renderable) Game.this.deck.getCards().get(0);
                    }
                    if (i == 1) {
                        return (Renderable) Game.this.deck.getCards().get(Game.this.deck.getCards().size() - 1);
                    }
                    i -= 2;
                } else if (Game.this.deck.getCards().size() == 1) {
                    if (i == 0) {
                        return (Renderable) Game.this.deck.getCards().get(0);
                    }
                    i--;
                }
            } else if (i == 0) {
                return (Renderable) Game.this.deck.getCards().get(0);
            } else {
                if (i == 1) {
                    return (Renderable) Game.this.deck.getCards().get(Game.this.deck.getCards().size() - 1);
                }
                i -= 2;
            }
            if (!(Game.this.players == null || Game.this.players.size() == 0)) {
                if (i < Game.this.players.get(0).getDeck().getCount()) {
                    return Game.this.players.get(0).getDeck().getCard(i);
                }
                i -= Game.this.players.get(0).getDeck().getCount();
                if (i < Game.this.players.get(1).getDeck().getCount()) {
                    return Game.this.players.get(1).getDeck().getCard(i);
                }
                i -= Game.this.players.get(1).getDeck().getCount();
                if (Game.this.players.get(0).cards.size() != 0) {
                    if (i == 0) {
                        return Game.this.players.get(0).cards.get(Game.this.players.get(0).cards.size() - 1);
                    }
                    if (i == 1) {
                        return Game.this.players.get(0).cards.get(Game.this.players.get(0).cards.size() - 2);
                    }
                    i -= 2;
                }
                if (Game.this.players.get(1).cards.size() != 0) {
                    if (i == 0) {
                        return Game.this.players.get(1).cards.get(Game.this.players.get(1).cards.size() - 1);
                    }
                    if (i == 1) {
                        return Game.this.players.get(1).cards.get(Game.this.players.get(1).cards.size() - 2);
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
                // With 2 or fewer deck cards each one gets a slot, and with 3 to 20 cards two
                // slots are used.
                i = (Game.this.deck.getCards().size() <= 2 || Game.this.deck.getCards().size() > 20) ? Game.this.deck.getCards().size() : 2;
            }
            if (!(Game.this.players == null || Game.this.players.size() == 0)) {
                i = (i + Game.this.players.get(0).getDeck().getCount()) + Game.this.players.get(1).getDeck().getCount();
                if (Game.this.players.get(0).cards.size() != 0) {
                    i += 2;
                }
                if (Game.this.players.get(1).cards.size() != 0) {
                    i += 2;
                }
            }
            return i + Game.this.trickCards.size();
        }
    }

    public class TurnEndAction extends Action {
        public boolean startPhase = true;

        @Override
        public Action getNext() {
            // Once the deck is empty, nextActions index 1 is taken while both players still hold
            // cards and index 2 otherwise, so at least three next actions must be queued.
            if (Game.this.deck.getCards().size() == 0) {
                if (Game.this.players.get(0).hasCards() && Game.this.players.get(1).hasCards()) {
                    return this.nextActions.get(1);
                }
                return this.nextActions.get(2);
            } else if (this.nextActions.size() != 0) {
                return this.nextActions.get(0);
            } else {
                return null;
            }
        }

        /**
         * Resetting clears the human turn, so no input is taken until update decides whose turn it
         * is.
         */
        @Override
        public void reset() {
            this.startPhase = true;
            setFinished(false);
            Game.setHumanTurn(Game.this, false);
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
            // The current player's captured list must hold at least two cards; its last two are
            // the pair just won.
            ArrayList<Move> cards = Game.this.players.get(Game.this.currentPlayer).cards;
            Move card_1 = cards.get(cards.size() - 2);
            Move card_2 = cards.get(cards.size() - 1);
            if (this.startPhase) {
                Game.collectEngine(Game.this).getAudio().playSound(Game.this.cardSoundName);
                // The human turn is set only when currentPlayer is not 1.
                if (Game.this.currentPlayer == 1) {
                    Game.setHumanTurn(Game.this, false);
                } else {
                    Game.setHumanTurn(Game.this, true);
                }
                // The pair slides to the capture pile of the player who won it: y 170 for player
                // 1, y 32 otherwise.
                if (Game.this.currentPlayer == 1) {
                    card_1.slideSlowly(new Vector2(150.0f, 170.0f));
                    card_2.slideSlowly(new Vector2(150.0f, 170.0f));
                } else {
                    card_1.slideSlowly(new Vector2(150.0f, 32.0f));
                    card_2.slideSlowly(new Vector2(150.0f, 32.0f));
                }
                this.startPhase = false;
            } else if (!card_1.getCardView().isMoving() && !card_1.getCardView().isMoving()) {
                setFinished(true);
                this.startPhase = true;
            }
            return true;
        }
    }
}
