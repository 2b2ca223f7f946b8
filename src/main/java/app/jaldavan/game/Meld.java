package app.jaldavan.game;

/** Hand meld */
public class Meld {
   
   /** Types of possible melds */
   public final static int TYPE_POINTS = 0;
   /**
    * The type values skip 2.
    */
   public final static int TYPE_SEQUENCE = 1;
   public final static int TYPE_TRIS = 3;
   public final static int TYPE_FOUR_SET = 4;
   
   public int type = -1; // The type of the meld
   public int count = 0; // The number of cards in the meld
   /**
    * Stays -1 when no suit is missing, for example when four cards are held. For TYPE_FOUR_SET it
    * holds the suit that is complete.
    */
   public int slot = -1; // The missing suit to complete this meld
   
   public Meld() {
      this.count=0;
      this.slot=-1;
      this.type=-1;
   }
   
}
