package app.jaldavan.game;

/** Hand meld */
public class Meld {
   
   /** Types of possible melds */
   public final static int TYPE_ACES = 0;
   /**
    * The type values skip 2.
    */
   public final static int TYPE_TWOS = 1;
   public final static int TYPE_THREES = 3;
   public final static int TYPE_ACE_TWO_THREE = 4;
   
   public int type = -1; // The type of the meld
   public int count = 0; // The number of cards in the meld
   /**
    * Stays -1 when no suit is missing, for example when four cards are held. For TYPE_ACE_TWO_THREE
    * it holds the suit that is complete.
    */
   public int suit = -1; // The missing suit to complete this meld
   
   public Meld() {
      this.count=0;
      this.suit=-1;
      this.type=-1;
   }
   
}
