package app.jaldavan.game;

import java.util.Comparator;

/** Class used to compare cards */
public class CardComparator implements Comparator< Card > {
   
   // Compare two cards
   @Override
   public int compare(Card c1, Card c2) {

      // If the suit differ, the comparison is based on that
      if(c1.getSuit()<c2.getSuit()) {
         // Cards sort by ascending suit first.
         return(-1);
      }
      if(c1.getSuit()>c2.getSuit()) {
         return(1);
      }
      
      // Check rank
      if(c1.getRank()==c2.getRank()) {
         return(0);
      }
      
      // If the rank is different, check based on point value
      if(c1.getPointValue()<c2.getPointValue()) {
         // Within a suit, the higher point value sorts first. For example, rank 2 (300) comes
         // before rank 0 (100), and equal ranks compare as 0.
         return(1);
      }
      
      return(-1);
      
   }

}
