package app.jaldavan.game;

/**
 * Class representing the score of the round
 */
public class Score {
   
   // Highest counts of cards of the same rank found so far
   public int kind2Count = 0;
   /**
    * Each count holds the largest group already reported, so findMelds adds a new meld only when a
    * group grows.
    */
   public int kind1Count = 0;
   public int kind0Count = 0;
   
   // Score meld marks
   public int[] meldFlags = null;
   
   // Whole points of the round
   public int points = 0;
   
   /** Reset the counters */
   public void reset() {
      kind2Count=0;
      kind1Count=0; 
      kind0Count=0;
      // Assumes meldFlags was allocated by the constructor. points is left unchanged.
      this.meldFlags[0]=0;
      this.meldFlags[1]=0;  
      this.meldFlags[2]=0;  
      this.meldFlags[3]=0;      
   }
   
   /** Initialize a new object */
   public Score() {
      this.kind2Count=0;
      this.kind1Count=0; 
      this.kind0Count=0;
      // One entry per suit, 0 to 3. A nonzero entry means that suit's set was already counted.
      this.meldFlags = new int[4];
      this.meldFlags[0]=0;
      this.meldFlags[1]=0;  
      this.meldFlags[2]=0;  
      this.meldFlags[3]=0;
      
      this.points=0;
      
   }
   
}
