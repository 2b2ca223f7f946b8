/*
 * Chooses cards for a computer player and keeps a per-round record of cards from four suits of ten
 * ranks, with each position indexed as suit * 10 + rank. The record is playedCards, unique by suit
 * and rank, plus suitCounts and the flag arrays. resetRound clears it, the add, record and mark
 * methods update it, and setCurrentPlay, markTrickPlayed and the remove methods take cards out.
 * chooseCard reads favouredSuit and currentPlay, picks an index through helpers that scan a Board
 * hand by point value, and removes that card through pickCard. Combinatorial helpers turn suit
 * sizes into ratios.
 */
package app.ai.strategy;

import app.jaldavan.game.Card;
import app.jaldavan.game.Game;
import app.jaldavan.game.Meld;
import app.jaldavan.game.board.Board;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Random;

public class CardStrategy
{
    public Game game = null;
    /**
     * Stays -1 until setFavouredSuit is called. Since -1 matches no suit from 0 to 3,
     * countFavouredCards returns 0 and the other-suit scans consider every card.
     */
    public int favouredSuit = -1;
    /**
     * The card already played in this trick, or null when this player leads.
     */
    public Card currentPlay;
    /**
     * One flag per card position. Example: suit 2, rank 3 sets index 23.
     */
    public boolean[] playedMask = null;
    public ArrayList<app.jaldavan.game.board.Card> playedCards = null;
    /**
     * Counts entries in playedCards per suit. After resetRound, -1 means nothing is recorded yet,
     * and addCard lifts it to 0 before counting.
     */
    public int[] suitCounts = null;
    public boolean[] suitExhausted = null;
    public boolean[] openSuits = null;
    public boolean[] ledSuits = null;
    public Random random = null;


    /**
     * The list and count change only for a suit and rank not yet present, so adding the same card
     * twice counts once. playedMask, and for rank 0 both suit flags, are set on every call.
     */
    public void addCard(app.jaldavan.game.board.Card card) {
        if (!containsCard(card)) {
            playedCards.add(card);
            if (suitCounts[card.suit] == -1) suitCounts[card.suit] = 0;
            suitCounts[card.suit]++;
        }
        playedMask[card.suit * 10 + card.rank] = true;
        if (card.rank == 0) {
            openSuits[card.suit] = true;
            ledSuits[card.suit] = true;
        }
    }

    /**
     * Arrays start at Java defaults, so suitCounts is 0 and openSuits is false until resetRound
     * sets them to -1 and true.
     */
    public CardStrategy() {
        random = new Random();
        playedMask = new boolean[40];
        playedCards = new ArrayList<app.jaldavan.game.board.Card>();
        suitCounts = new int[4];
        suitExhausted = new boolean[4];
        openSuits = new boolean[4];
        ledSuits = new boolean[4];
    }


    /**
     * Matches by suit and rank rather than by identity, so a freshly built card finds an equal
     * entry. Returns -1 when there is none.
     */
    public int indexOfCard(app.jaldavan.game.board.Card c) {
        int i = 0;
        for (i = 0; i < playedCards.size(); i++) {
            if (playedCards.get(i).suit == c.suit && playedCards.get(i).rank == c.rank)
                return i;
        }
        return -1;
    }

    public boolean containsCard(app.jaldavan.game.board.Card c) {
        int i = 0;
        for (i = 0; i < playedCards.size(); i++) {
            if (playedCards.get(i).suit == c.suit && playedCards.get(i).rank == c.rank)
                return true;
        }
        return false;
    }

    /**
     * Ties keep the earliest card because the comparison is strict, and it returns null when the
     * suit has no recorded card. This ranks by getSortValue, while bestCardOfSuit and
     * lowestCardOfSuit use getStrength.
     */
    public app.jaldavan.game.board.Card highestCardOfSuit(int suit) {
        int i = 0, ix = -1;
        int maxs = -1;
        for (i = 0; i < playedCards.size(); i++) {
            if (playedCards.get(i).suit == suit && playedCards.get(i).getSortValue() > maxs) {
                maxs = playedCards.get(i).getSortValue();
                ix = i;
            }
        }
        if (ix != -1)
            return playedCards.get(ix);
        else return null;
    }

    /**
     * Ranks by getStrength, keeps the earliest card on ties, and returns null when the suit has no
     * entry.
     */
    public app.jaldavan.game.board.Card lowestCardOfSuit(int suit) {
        int i = 0, ix = -1;
        int mins = 10000;
        for (i = 0; i < playedCards.size(); i++) {
            if (playedCards.get(i).suit == suit && playedCards.get(i).getStrength() < mins) {
                mins = playedCards.get(i).getStrength();
                ix = i;
            }
        }
        if (ix != -1)
            return playedCards.get(ix);
        else return null;
    }

    public ArrayList<app.jaldavan.game.board.Card> cardsOfSuit(int suit) {
        ArrayList<app.jaldavan.game.board.Card> result = new ArrayList<app.jaldavan.game.board.Card>();
        for (int i = 0; i < playedCards.size(); i++) {
            if (playedCards.get(i).suit == suit) {
                result.add(playedCards.get(i));
            }
        }
        return result;
    }

    public int countOfSuit(int suit) {
        int result = 0;
        for (int i = 0; i < playedCards.size(); i++) {
            if (playedCards.get(i).suit == suit) {
                result++;
            }
        }
        return result;
    }

    /**
     * Returns 1 - C(sz-1, 3) / C(sz, 3). Example: sz 10 gives 84 / 120 = 0.7, so the result is
     * 0.3. The fixed results for tt up to 3 also stop combinations from ever computing C(3, 3),
     * whose factorialDouble(0) of 0 would make a zero denominator.
     */
    public float lowSuitChance(int sz) {
        int tt = sz - 1;
        if (tt < 3) return 1.0f;
        if (tt == 3) return 0.75f;
        double c = combinations(tt, 3) / combinations(sz, 3);
        return 1.0f - (float) c;
    }

    /**
     * Uses the same formula with sz - 2 in place of sz - 1. Example: sz 10 gives 56 / 120, so the
     * result is about 0.533.
     */
    public float highSuitChance(int sz) {
        int tt = sz - 2;
        if (tt < 3) return 1.0f;
        if (tt == 3) return 0.75f;
        double c = combinations(tt, 3) / combinations(sz, 3);
        return 1.0f - (float) c;
    }

    public boolean isCardAvailable(int suit) {
        if (!playedMask[suit]) return false;
        if (containsCard(new app.jaldavan.game.board.Card(suit, 0))) return false;
        return true;
    }

    public void setFavouredSuit(int pos) {
        favouredSuit = pos;
    }

    /**
     * Acts only on the first call for a suit. A suit already marked as led, for example by a
     * rank-0 addCard, keeps its openSuits value.
     */
    public void markSuitLed(int suit) {
        if (ledSuits[suit] == false) {
            openSuits[suit] = false;
            ledSuits[suit] = true;
        }
    }

    public void markSuitVoid(int suit) {
        suitCounts[suit] = 0;
        suitExhausted[suit] = true;
    }

    public boolean holdsFavouredSuit(Board hand) {
        for (int i = 0; i < hand.size(); i++) {
            if (hand.get(i).getSuit() == favouredSuit)
                return true;
        }
        return false;
    }

    /**
     * With no current play, it leads the lowest-point card whose suit equals favouredSuit, or else the
     * lowest card overall. When the current play's suit equals favouredSuit, it plays its highest such
     * card if that is worth more, and otherwise plays low. In any other case, it plays its highest
     * card of the current play's suit if that beats it, and otherwise discards low. pickCard
     * removes the chosen card from the board.
     */
    public Card chooseCard(Board hand) {
        if (currentPlay == null) {
            if (countFavouredCards(hand) != 0)
                return pickCard(hand, lowestFavouredIndex(hand));
            else
                return pickCard(hand, lowestRankIndex(hand));
        } else if (currentPlay.getSuit() == favouredSuit) {
            // With no favoured card, the hand holds only other suits, so its lowest card by point
            // value is thrown.
            if (countFavouredCards(hand) == 0) {
                // the lowest card of the other suits
                int otherIndex = lowestOtherSuitIndex(hand);
                return pickCard(hand, otherIndex);
            }
            // The single favoured card is played only if its point value strictly exceeds the
            // current play's. Otherwise lowestOtherSuitIndex discards, and if the hand holds
            // nothing else, its fallback index 0 plays that same favoured card.
            if (countFavouredCards(hand) == 1) {
                int favouredIndex = lowestFavouredIndex(hand);
                if (hand.get(favouredIndex).getPointValue() > currentPlay.getPointValue())
                    return pickCard(hand, favouredIndex);
                else {
                    // the lowest card of the other suits
                    int otherIndex = lowestOtherSuitIndex(hand);
                    return pickCard(hand, otherIndex);
                }
            }
            // With two or more favoured cards, it plays the highest one if that beats the current
            // play, for example 11 over 10. Otherwise, including on a tie, it plays the lowest
            // favoured card.
            int peekIndex=highestFavouredIndex(hand);
            if (hand.get(peekIndex).getPointValue() > currentPlay.getPointValue()) {
                return pickCard(hand,peekIndex);
            }
            else
                return pickCard(hand, lowestFavouredIndex(hand));
        } else {
            Card play = currentPlay;
            int ledCount = countHeldInSuit(hand, play.getSuit());
            int favouredCount = countFavouredCards(hand);
            // When void in the led suit, it throws the lowest favoured card if it has one.
            // Otherwise it throws its lowest card, since every card is then of another suit.
            if (ledCount == 0) {
                if(favouredCount==0) {
                    int otherIndex = lowestOtherSuitIndex(hand);
                    return pickCard(hand, otherIndex);
                }
                else
                    return pickCard(hand, lowestFavouredIndex(hand));
            } else {
                //get index of highest card played in the same suit here
                int highestIndex = highestIndexInSuit(hand, play.getSuit());
                // A strictly higher point value is needed. On a loss or a tie, it throws its
                // lowest favoured card, or with none of those, its lowest card of any suit.
                if (hand.get(highestIndex).getPointValue() > play.getPointValue())
                    return pickCard(hand, highestIndex);
                else {
                    if (favouredCount > 0)
                        return pickCard(hand, lowestFavouredIndex(hand));
                    else
                        return pickCard(hand, lowestOtherSuitIndex(hand));
                }
            }
        }
    }

    /**
     * Goes through recordPlay, addCardAt and addCard. These set the same playedMask entry again
     * and add the card to playedCards if it is absent.
     */
    public void markPlayed(Card c) {
        int suit = c.getSuit();
        int rank = c.getRank();
        playedMask[suit * 10 + rank] = true;
        recordPlay(c);
    }

    /**
     * Keeps the highest getStrength, with -1 as the floor, the earliest card on ties, and null for
     * a suit with no entry.
     */
    public app.jaldavan.game.board.Card bestCardOfSuit(int suit) {
        int i = 0, ix = -1;
        int maxs = -1;
        for (i = 0; i < playedCards.size(); i++) {
            if (playedCards.get(i).suit == suit && playedCards.get(i).getStrength() > maxs) {
                maxs = playedCards.get(i).getStrength();
                ix = i;
            }
        }
        if (ix != -1)
            return playedCards.get(ix);
        else return null;
    }

    public void recordPlay(Card move) {
        addCardAt(move.getSuit(), move.getRank());
    }

    /**
     * Returns the lowest point value among cards not of favouredSuit, earliest on ties. When there
     * is none, it returns 0, so callers get index 0 even if that card is favoured.
     */
    public int lowestOtherSuitIndex(Board hand) {
        int lix = 0;
        int lvx = 10000;
        for (int i = 0; i < hand.size(); i++) {
            if (hand.get(i).getSuit() != favouredSuit && hand.get(i).getPointValue() < lvx) {
                lvx = hand.get(i).getPointValue();
                lix = i;
            }
        }
        return lix;
    }

    /**
     * Computes d! / (k! (d - k)!) in doubles. Example: (5, 3) gives 120 / (6 * 2) = 10. Because
     * factorialDouble returns 0 for n <= 0, d == k or k == 0 makes the denominator zero.
     */
    public double combinations(int d, int k) {
        return factorialDouble(d) / (factorialDouble(k) * factorialDouble(d - k));
    }

    /**
     * Returns the lowest point value among cards whose rank is not 0, or -1 when the hand has
     * none.
     */
    public int firstPlayableIndex(Board hand) {
        int lix = -1;
        int lvx = 10000;
        for (int i = 0; i < hand.size(); i++) {
            if (hand.get(i).getPointValue() < lvx && hand.get(i).getRank()!=0) {
                lvx = hand.get(i).getPointValue();
                lix = i;
            }
        }
        return lix;
    }

    /**
     * Takes the card out of the hand, so every chooseCard result is already removed from the
     * Board.
     */
    public Card pickCard(Board hand, int i) {
        return hand.takeCardAt(i);
    }

    public void removeCardOf(Card card) {
        removeCardAt(card.getSuit(), card.getRank());
    }

    public void removeCardAt(int suit, int rank) {
        removeCard(new app.jaldavan.game.board.Card(suit, rank));
    }

    /**
     * A null play clears currentPlay and leaves the record unchanged. Any other card is flagged in
     * playedMask and dropped from playedCards through removeCard, which also lowers its suit
     * count.
     */
    public void setCurrentPlay(Card c) {
        currentPlay = c;
        if (currentPlay == null) return;
        int suit = c.getSuit();
        int rank = currentPlay.getRank();
        playedMask[suit * 10 + rank] = true;
        removeCardOf(currentPlay);
    }

    /**
     * The count drops even when the card was not in the list, and it is floored at 0. Example: -1
     * becomes 0, and 2 becomes 1.
     */
    public void removeCard(app.jaldavan.game.board.Card card) {
        if (containsCard(card)) {
            playedCards.remove(indexOfCard(card));
        }
        if (suitCounts[card.suit] <= 0) {
            suitCounts[card.suit] = 0;
        } else
            suitCounts[card.suit]--;
    }

    /**
     * Works like lowSuitChance with cvs cards taken from sz, and returns 0 when cvs is 0. Example:
     * sz 6 and cvs 2 give tt 4, so C(4, 3) / C(6, 3) = 4 / 20 and the result is 0.8.
     */
    public float suitRatio(int sz, int cvs) {
        if(cvs == 0) return 0.0f;
        int tt = sz - cvs;
        if (tt < 3) return 1.0f;
        if (tt == 3) return 0.75f;
        double c = combinations(tt, 3) / combinations(sz, 3);
        return 1.0f - (float) c;
    }

    /**
     * Gives an exact factorial, except 0 for n <= 0. So combinationRatio with b <= 0, b == a or b
     * > a has a zero divisor, and BigInteger.divide throws ArithmeticException.
     */
    public BigInteger factorial(int n) {
        if (n <= 0) return BigInteger.ZERO;
        BigInteger count = BigInteger.ONE;
        for (int k = 1; k <= n; k++) {
            count = count.multiply(BigInteger.valueOf(k));
        }
        return count;
    }

    /**
     * Unlike addCard, a rank-0 card here closes its suit in openSuits while still marking it as
     * led. markTrickPlayed does the same for both cards.
     */
    public void markCardUsed(Card c) {
        playedMask[c.getSuit()*10+c.getRank()]=true;
        if (c.getRank() == 0) {
            openSuits[c.getSuit()] = false;
            ledSuits[c.getSuit()] = true;
        }
    }

    public void addCardAt(int suit, int rank) {
        addCard(new app.jaldavan.game.board.Card(suit, rank));
    }

    /**
     * Divides as integers before converting to float. Example: (5, 2) gives 120 / (2 * 6) = 10.
     */
    public float combinationRatio(int a, int b) {
        return factorial(a).divide(factorial(b).multiply(factorial(a - b))).floatValue();
    }

    /**
     * Both cards leave the record through removeCardOf, so each one lowers its suit count by one,
     * but never below 0.
     */
    public void markTrickPlayed(Card c1, Card c2) {
        playedMask[c1.getSuit()*10+c1.getRank()]=true;
        playedMask[c2.getSuit()*10+c2.getRank()]=true;
        removeCardOf(c1);
        removeCardOf(c2);
        if (c1.getRank() == 0) {
            openSuits[c1.getSuit()] = false;
            ledSuits[c1.getSuit()] = true;
        }
        if (c2.getRank() == 0) {
            openSuits[c2.getSuit()] = false;
            ledSuits[c2.getSuit()] = true;
        }
    }

    /**
     * Returns the index of the lowest point value in any suit, earliest on ties, or 0 for an empty
     * hand.
     */
    public int lowestRankIndex(Board hand) {
        int lix = 0;
        int lvx = 10000;
        for (int i = 0; i < hand.size(); i++) {
            if (hand.get(i).getPointValue() < lvx) {
                lvx = hand.get(i).getPointValue();
                lix = i;
            }
        }
        return lix;
    }

    public int countHeldInSuit(Board hand, int suit) {
        int result = 0;
        for (int i = 0; i < hand.size(); i++) {
            if (hand.get(i).getSuit() == suit)
                result++;
        }
        return result;
    }

    /**
     * Also returns 0 when no card has suit equal to favouredSuit, so callers check
     * countFavouredCards first.
     */
    public int lowestFavouredIndex(Board hand) {
        int lix = 0;
        int lvx = 10000;
        for (int i = 0; i < hand.size(); i++) {
            if (hand.get(i).getSuit() == favouredSuit && hand.get(i).getPointValue() < lvx) {
                lvx = hand.get(i).getPointValue();
                lix = i;
            }
        }
        return lix;
    }

    /**
     * Returns 0 when the suit is absent. lowestPlayableInSuit differs: it returns -1 and skips
     * rank-0 cards.
     */
    public int lowestIndexInSuit(Board hand, int suit) {
        int lix = 0;
        int lvx = 10000;
        for (int i = 0; i < hand.size(); i++) {
            if (hand.get(i).getSuit() == suit && hand.get(i).getPointValue() < lvx) {
                lvx = hand.get(i).getPointValue();
                lix = i;
            }
        }
        return lix;
    }

    public int lowestPlayableInSuit(Board hand, int suit) {
        int lix = -1;
        int lvx = 10000;
        for (int i = 0; i < hand.size(); i++) {
            if (hand.get(i).getSuit() == suit && hand.get(i).getPointValue() < lvx && hand.get(i).getRank()!=0) {
                lvx = hand.get(i).getPointValue();
                lix = i;
            }
        }
        return lix;
    }

    /**
     * The floor of -1 lets a point value of 0 qualify. Returns 0 when every card is favoured.
     */
    public int highestOtherIndex(Board hand) {
        int lix = 0;
        int lvx = -1;
        for (int i = 0; i < hand.size(); i++) {
            if (hand.get(i).getSuit() != favouredSuit && hand.get(i).getPointValue() > lvx) {
                lvx = hand.get(i).getPointValue();
                lix = i;
            }
        }
        return lix;
    }

    /**
     * Returns 0 when no favoured card exists. chooseCard calls it only after finding at least two.
     */
    public int highestFavouredIndex(Board hand) {
        int lix = 0;
        int lvx = -1;
        for (int i = 0; i < hand.size(); i++) {
            if (hand.get(i).getSuit() == favouredSuit && hand.get(i).getPointValue() > lvx) {
                lvx = hand.get(i).getPointValue();
                lix = i;
            }
        }
        return lix;
    }

    /**
     * chooseCard calls it only when the hand holds the led suit, so the fallback of 0 is not
     * reached there.
     */
    public int highestIndexInSuit(Board hand, int suit) {
        int lix = 0;
        int lvx = -1;
        for (int i = 0; i < hand.size(); i++) {
            if (hand.get(i).getSuit() == suit && hand.get(i).getPointValue() > lvx) {
                lvx = hand.get(i).getPointValue();
                lix = i;
            }
        }
        return lix;
    }

    /**
     * An Ace-2-3 adds ranks 2, 1 and 0 of its suit. Threes, twos and aces add rank 2, 1 and 0
     * respectively: in every suit when count is 4, otherwise in the three suits other than suit.
     */
    public void recordMelds(ArrayList<Meld> tricks) {
        // Repeated melds add no entries, because addCard ignores a suit and rank that are already
        // recorded.
        for (int i = 0; i < tricks.size(); i++) {
            Meld tk = tricks.get(i);
            if (tk.type == Meld.TYPE_ACE_TWO_THREE) {
                addCardAt(tk.suit, 2);
                addCardAt(tk.suit, 1);
                addCardAt(tk.suit, 0);
            }
            if (tk.type == Meld.TYPE_THREES) {
                if (tk.count == 4) {
                    addCardAt(0, 2);
                    addCardAt(1, 2);
                    addCardAt(2, 2);
                    addCardAt(3, 2);
                } else {
                    for (int j = 0; j < 4; j++) {
                        if (tk.suit != j)
                            addCardAt(j, 2);
                    }
                }
            }
            if (tk.type == Meld.TYPE_TWOS) {
                if (tk.count == 4) {
                    addCardAt(0, 1);
                    addCardAt(1, 1);
                    addCardAt(2, 1);
                    addCardAt(3, 1);
                } else {
                    for (int j = 0; j < 4; j++) {
                        if (tk.suit != j)
                            addCardAt(j, 1);
                    }
                }
            }
            if (tk.type == Meld.TYPE_ACES) {
                if (tk.count == 4) {
                    addCardAt(0, 0);
                    addCardAt(1, 0);
                    addCardAt(2, 0);
                    addCardAt(3, 0);
                } else {
                    for (int j = 0; j < 4; j++) {
                        if (tk.suit != j) addCardAt(j, 0);
                    }
                }
            }
        }
    }

    /**
     * Returns the smallest point value in the suit that is strictly above pvx, or -1. Example:
     * point values 2, 5 and 9 with pvx 4 give the index of the 5.
     */
    public int nextHigherIndex(Board hand, int suit, int pvx) {
        int lix = -1;
        int lvx = 10000;
        for (int i = 0; i < hand.size(); i++) {
            if (hand.get(i).getSuit() == suit && hand.get(i).getPointValue() < lvx && hand.get(i).getPointValue() > pvx) {
                lvx = hand.get(i).getPointValue();
                lix = i;
            }
        }
        return lix;
    }

    public int aceIndexInSuit(Board hand, int suit) {
        for (int i = 0; i < hand.size(); i++) {
            if (hand.get(i).getSuit() == suit && hand.get(i).getRank()==0) {
                return i;
            }
        }
        return -1;
    }

    public int countFavouredCards(Board hand) {
        int c = 0;
        for (int i = 0; i < hand.size(); i++) {
            if (hand.get(i).getSuit() == favouredSuit)
                c++;
        }
        return c;
    }

    /**
     * Compares getCode ignoring case, and returns -1 when no card matches.
     */
    public int indexOfNamed(String name, Board hand) {
        for (int i = 0; i < hand.size(); i++) {
            if (hand.get(i).getCode().equalsIgnoreCase(name))
                return i;
        }
        return -1;
    }

    /**
     * Binds the game and resets the whole record. It empties playedCards, sets each suit count to
     * -1, marks each suit open and not led, and clears all 40 playedMask flags.
     */
    public void resetRound(Game gm) {
        currentPlay = null;
        game = gm;
        playedCards.clear();
        for (int k = 0; k < 4; k++) suitCounts[k] = -1;
        for (int k = 0; k < 40; k++) playedMask[k] = false;
        for (int k = 0; k < 4; k++) suitExhausted[k] = false;
        for (int k = 0; k < 4; k++) openSuits[k] = true;
        for (int k = 0; k < 4; k++) ledSuits[k] = false;
    }

    /**
     * Returns 0 for n <= 0, so 0! comes out as 0, and combinations then divides by it.
     */
    public double factorialDouble(int n) {
        if (n <= 0) return 0d;
        double count = 1d;
        for (int k = 1; k <= n; k++) {
            count *= k;
        }
        return count;
    }
}
