package app.jaldavan.game;

import java.util.ArrayList;
import java.util.Collections;

import app.jaldavan.game.board.Board;
import app.ai.strategy.CardStrategy;

/**
 * A player of the round: hand, cards taken, points, melds and the strategy that plays for it
 */
public class Round {
   
   /** The hand */
   public Board board = null;
   
   /** Name of the player */
   public String playerName = "";
   
   // Dealer index
   public int dealer = -1;
   
   // Whole points: one for each ace taken
   public int points;
   
   // Points before the last trick
   public int previousPoints;
   
   // Thirds of a point: one for each 3, 2 or figure taken
   public int thirds;
   
   // Thirds before the last trick
   public int previousThirds;
   
   // Sorts the cards in the hand 
   public CardComparator cardSorter = null;
   
   /** Score of the round */
   public Score score = null;
   
   // Strategy choosing the card to play
   public CardStrategy strategy = null;
   
   // Cards taken in tricks
   public ArrayList< Card > capturedCards = null;
   
   /** Melds found in the hand */
   public ArrayList< Meld > melds = null;

   /** Whether the round is active */
   public boolean active;
   /**
    * Starts true, so the first check always reports a change.
    */
   public boolean changed;
   
   /** Constructor */
   public Round( String playerName ) {
      
      super();
      
      cardSorter = new CardComparator();
      
      board = new Board();
      this.playerName=playerName;
      
      this.dealer = 0;
      this.points=0;
      this.previousPoints = 0;
      this.thirds=0;
      this.previousThirds = 0;
      this.active = false;
      this.changed = true;
      this.melds = new ArrayList<Meld>();
      
      this.capturedCards = new ArrayList<Card>();
      this.score = new Score();
      
   }
   
   public CardStrategy getStrategy() {
      return(this.strategy);
      
   }
   
   public void syncPointsToScore() {
      this.score.points=this.points;
   }
   
   public void findMelds() {
      int i;
      // Per-suit presence of ranks 2, 1 and 0. Suits must lie in 0 to 3, or the indexing below
      // throws.
      boolean c2[] = new boolean[4];
      boolean c1[] = new boolean[4];
      boolean c0[] = new boolean[4];
      int ct2 = 0;
      int ct1 = 0;
      int ct0 = 0;
      
      this.melds.clear();
      
      for(i=0; i<4; i++) {
         c2[i]=false;
         c1[i]=false;
         c0[i]=false;
      }
      
      for(i=0; i<this.board.size(); i++) {
         
         Card c=this.board.get(i);
         
         if(c.getRank()==0) {
            ct0++;
            c0[c.getSuit()]=true;
         }
         
         if(c.getRank()==1) {
            ct1++;
            c1[c.getSuit()]=true;
         }
            
         if(c.getRank()==2) {
            ct2++;
            c2[c.getSuit()]=true;
         }
      }
      
      // Add suits holding ranks 0, 1 and 2
      for(i=0; i<4; i++) {
         
         // If the suit has all three ranks
         if(c2[i] && c1[i] && c0[i]) {
            
            // Check if the meld is not already counted
            if(this.score.meldFlags[i]!=0) {
               // Each suit set is reported once until score.reset clears its flag.
               continue;
            }
            
            // Marks the suit as counted so later calls skip it.
            this.score.meldFlags[i]=3;
            Meld meld = new Meld();
            meld.type=Meld.TYPE_ACE_TWO_THREE;
            meld.count=3;
            meld.suit=i;
            this.melds.add(meld);
            
         }
         
      }
      
      // Three or more cards of rank 0
      if( ( ct0>=3 ) && ( ct0>this.score.kind0Count) ) {
         
         this.score.kind0Count=ct0;
         
         Meld meld = new Meld();
         meld.count=ct0;
         meld.type=Meld.TYPE_ACES;
         
         // Find the uncompleted suit
         if(ct0==3) {
            // With exactly three cards, suit is the one suit lacking. For example, suits 0, 1 and
            // 3 give suit 2.
            for(i=0; i<4; i++) {
               if(c0[i]==false)
                  meld.suit=i;
            }
         }
         this.melds.add(meld);
         
      }
      
      // Three or more cards of rank 2
      if( ( ct2>=3 ) && ( ct2>this.score.kind2Count ) ) {
         
         this.score.kind2Count=ct2;
         
         Meld meld = new Meld();
         meld.count=ct2;
         meld.type=Meld.TYPE_THREES;
         
         // Find the uncompleted suit
         if(ct2==3) {
            for(i=0; i<4; i++) {
               if(c2[i]==false)
                  meld.suit=i;
            }
         }
         this.melds.add(meld);
         
      }
      
      // Three or more cards of rank 1
      if( ( ct1>=3 ) && ( ct1>this.score.kind1Count ) ) {
         
         this.score.kind1Count=ct1;
         
         Meld meld = new Meld();
         meld.count=ct1;
         meld.type=Meld.TYPE_TWOS;

         // Find the uncompleted suit
         if(ct1==3) {
            for(i=0; i<4; i++) {
               if(c1[i]==false)
                  meld.suit=i;
            }
         }
         
         this.melds.add(meld);
         
      }
      
   }
   
   /** Find a free slot in the hand */
   public int findFreeSlot() {
      int i;
      
      // A full board of 10 or an empty board yields no free slot.
      if(this.board.size()==10 || this.board.size()==0) {
         return(-1);
      }
      
      int[] slots = new int[10];
      
      // Clear the slots
      for(i=0; i<10; i++) {
         slots[i]=0;
      }
      
      // Check which slots are occupied
      for(i=0; i<this.board.size(); i++) {
         // Each card must sit exactly on a slot position. Otherwise findSlotIndex returns -1 and
         // the index throws.
         slots[this.board.get(i).findSlotIndex()]++;
      }
      
      // Return the first free slot
      for(i=0; i<10; i++) {
         if(slots[i]==0) {
            return(i);
         }
         
      }
      
      return(-1);
      
   }
   
   /** Get the score */
   public Score getScore( ) {
      return(this.score);
   }
   
   /** Return the hand */
   public Board getHand() {
      return(this.board);
   }
   
   /** Whether the hand holds cards */
   public boolean hasCards() {
      return(this.board.size()!=0);
   }
   
   /** Get a card to play on the board */
   public Card chooseCard() {
      if(strategy==null)
         return(null);
      
      return(strategy.chooseCard(this.board));
   }
   
   /** Shuffle the hand if it is full */
   public void shuffleIfFull() {
      
      // Only a full board is shuffled. Each card is then placed at slot i, so list index and slot
      // agree.
      if(this.board.size()==10) {
         
         // Shuffle
         Collections.shuffle(this.board.getCards());
         
         // Update slots of all cards
         for(int i=0; i<this.board.size(); i++) {
            this.board.get(i).placeAtOpponentSlot(i);
         }
         
      }
      
   }
   
   /** Whether the board has changed */
   public boolean hasChanged() {
      return(this.changed);
   }
   
   /** Sort on the hand */
   public void sortHand() {
      
      // Sort hand
      Collections.sort(getHand().getCards(), cardSorter);
      
      // Update position of cards
      for(int i=0; i<getHand().getCards().size(); i++) {
         // Positions after sorting use the human rows: index i goes to humanRowYs[i / 5],
         // columnXs[i % 5].
         getHand().getCards().get(i).placeAtHumanSlot(i);
      }
      
   }
   
   /** Set the current table strategy */
   public void setStrategy( CardStrategy t ) {
      this.strategy=t;
   }
   
   /** Add a card at the end */
   public void addCard( Card c ) {
      this.board.add(c);
   }
   
   /** Put a card in the hand at the given index */
   public void insertCard( int index, Card c ) {
      this.board.insertCard(index,c);
   }
   
   /** Add the points and thirds of a trick */
   public void addPoints( int aces, int scoring ) {
      
      // The old values are kept so the change test below can compare them.
      this.previousPoints=this.points;
      this.previousThirds=this.thirds;
      this.points+=aces;
      this.thirds+=scoring;
      
      // Three thirds make a point
      if(this.thirds>=3) {  
         this.points++;
         this.thirds=this.thirds%3;    
      }
      
      // changed is false only when neither the points nor the thirds moved, for example with aces 0
      // and scoring 0.
      if((this.points!=this.previousPoints)
          || (this.thirds!=this.previousThirds)) {
         this.changed=true;
      }
      else {
         this.changed=false;
      }
      
   }
   
   
   
}
