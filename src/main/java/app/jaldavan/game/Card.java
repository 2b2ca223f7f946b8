package app.jaldavan.game;

import com.badlogic.gdx.math.Vector2;

import app.engine.scene.node.SceneObject;
import app.engine.tween.FadeTween;
import app.engine.tween.RotateTween;
import app.engine.tween.SlideTween;
import app.engine.tween.Tween;

/**
 * SceneObject representing a card
 */
public class Card extends SceneObject {
   
   /**
    * Both stay -1 until setSuitAndRank is called, so code is null before then.
    */
   public int rank = -1;   // Rank
   public int suit  = -1;   // Suit
   /**
    * Tracks the last flip angle reached, so showFace and showBack start their tween from where the
    * card currently is.
    */
   public int flipAngle = 180;

   public String code; // Card code
   
   public int fromAngle = 0; // Starting angle
   public Vector2 position = null; // Card position
   public Vector2 startPosition = null; // Starting position
   public Vector2 targetPosition = null; // Target position
   
   public boolean flagged = false;
   
   public float progress = 0f; // Progress value
   
   /** Initialize a new Card object */
   public Card() {
      this.startPosition = new Vector2(0,0);
      this.targetPosition = new Vector2(0,0);
   }

   /** Set the rank and suit of the card */
   public void setSuitAndRank( int suit, int rank ) {
      this.rank = rank;
      this.suit = suit;
      
      // Suits 0 to 3 each add one letter before the rank digits; any other suit adds no letter.
      // For example, suit 2 and rank 7 give "f7".
      this.code = "";
      if(this.suit==0)
         this.code+="c";
      if(this.suit==1)
         this.code+="q";
      if(this.suit==2)
         this.code+="f";
      if(this.suit==3)
         this.code+="p";
      
      this.code+=Integer.toString(this.rank);
   }
   
   /** Place the card in a slot of the human hand */
   public void placeAtHumanSlot( int slot ) {
      
      // slot / 5 picks the row and slot % 5 the column. For example, slot 7 gives row humanRowYs[1]
      // and column columnXs[2].
      getView().getTransform().values[1]=CardLayout.humanRowYs[slot / 5];
      getView().getTransform().values[0]=CardLayout.columnXs[slot % 5];
      
   }
   
   /** Update the card position */
   public void update( float deltaTime ) {
      int angle;
      
      // Update the view animation
      this.getView().update(deltaTime);
      
      // Check if an animation is playing
      if(this.getView().isAnimating()) {
         
         // Get first tween
         Tween t = getView().getTweens().peek();
      
         // If this is a slide tween
         if(t.getType()==2) {
            // A slide tween drives x and y of the transform directly, copied from the tween every
            // frame.
            SlideTween st = (SlideTween)t;
            getView().getTransform().values[0]=st.getPosition().x;
            getView().getTransform().values[1]=st.getPosition().y;
         }
         
         else if(t.getType()==1) {
            
            // If this is flip animation
            if(t.getChannel()==1) {
               RotateTween rc = (RotateTween)t;
               // The angle is stored truncated to int, so the next flip starts from the angle this
               // tween last reached.
               angle = (int)rc.getValue();
               ((CardView)view).setYaw(rc.getValue());
               this.flipAngle=angle;
            }
            // If this is a rotation of the view transform
            else if(t.getChannel()==2) {
               RotateTween rc = (RotateTween)t;
               getCardView().getTransform().values[2]=rc.getValue();
            }
            // If this is a rotation around z
            else if(t.getChannel()==3) {
               RotateTween rc = (RotateTween)t;
               ((CardView)view).setRoll(rc.getValue());
            }
            
         }
         
         // If the tween has ended
         if(t.isFinished()) {
            
            // End the tween
            getView().getTweens().pop();
            
            // If there is more tweens to do
            if(getView().isAnimating()) {
             
               // Get second tween
               Tween t2 = getView().getTweens().peek();
               
               // If this is a slide tween
               if(t2.getType()==2) {
                  
                  // A queued slide captured its start when it was created. Resetting the start to
                  // the current position stops the card jumping back when the slide follows
                  // another move.
                  if(!t2.isStarted()) {
                     SlideTween st=(SlideTween)t2;
                     st.setStart(new Vector2(getView().getTransform().values[0],getView().getTransform().values[1]));
                  
                  }
                  
               }
               
            }
            
         }
         
         
      }
      
      
   }
   
   /** Card suit */
   public int getSuit() {
      return(this.suit);
   }
   
   /** Rank+suit string code */
   public String getCode() {
      return(code);
   }
   
   /** Get the point value */
   public int getPointValue() {
      // Ranks 2, 1 and 0 map to 300, 200 and 100, and ranks 9, 8 and 7 to 10, 9 and 8. Any other
      // rank returns its own number, so rank 2 outranks all others.
      return(pointValueOf(this.rank));
   }
   
   /** Point value of a rank */
   public static int pointValueOf( int rank ) {
      if(rank==2)
         return(300);
      if(rank==1)
         return(200);
      if(rank==0)
         return(100);
      if(rank==9)
         return(10);
      if(rank==8)
         return(9);
      if(rank==7)
         return(8);
      return(rank);
      
   }
   
   /** Find the slot of the card from its position, -1 if none matches */
   public int findSlotIndex() {
      int i;
      // o is 5 when the y matches the second row of either the hand or the trick layout.
      // Coordinates are compared as truncated ints, so fractional offsets are ignored.
      int o=0;
      
      if((int)CardLayout.opponentRowYs[1]==(int)getView().getTransform().values[1])
         o=5;
      if((int)CardLayout.humanRowYs[1]==(int)getView().getTransform().values[1])
         o=5;
      for(i=0; i<5; i++) {
         if((int)getView().getTransform().values[0]==(int)CardLayout.columnXs[i])
            return(i+o);
      }
      
      // Reached when the x matches none of the five columns.
      return(-1);
   }
   
   /** Check if the card is a point card */
   public int isScoring() {
      return(this.isScoringRank(this.rank));
   }
   
   /** Check if the card is a point card */
   public static int isScoringRank( int rank ) {
      // Returns 1 for ranks 2, 1, 9, 8 and 7; rank 0 and every other rank return 0.
      if(rank==2)
         return(1);
      if(rank==1)
         return(1);
      if(rank==9)
         return(1);
      if(rank==8)
         return(1);
      if(rank==7)
         return(1);
      return(0);
      
   }
      
   /** Flip the card to show the face */
   public void showFace() {
      // Channel 1 is the flip channel handled in update, which also keeps flipAngle in step.
      RotateTween rt=new RotateTween(this.flipAngle,180f,0.25f);
      getView().queueTween(rt,1);
      
   }
   
   /** Flip the card to show the back */
   public void showBack() {
      RotateTween rt=new RotateTween(this.flipAngle,0f,0.25f);
      getView().queueTween(rt,1);
      
   }
   
   /** Flip the card from the back to the face */
   public void hideFace() {
      // Always starts from 0, ignoring flipAngle.
      RotateTween rt=new RotateTween(0f,180f,0.25f);
      getView().queueTween(rt,1);
      
   }
   
   /** Rotate the card to the left */
   public void rotateLeft() {
      // Channel 3 is applied as roll around z by update.
      RotateTween rt=new RotateTween(-90f,0f,0.25f);
      getView().queueTween(rt,3);
      
   }
   
   /** Rotate the card back to -90 degrees */
   public void rotateBack() {
      RotateTween rt=new RotateTween(fromAngle,-90f,0.25f);
      getView().queueTween(rt,3);
      
   }
   
   /** Rotate the card instantly */
   public void turnTo( float angle ) {
      // A zero duration makes the turn immediate. Channel 2 writes the angle into values[2] of the
      // transform.
      RotateTween rt=new RotateTween(0f,angle,0.0f);
      getView().queueTween(rt,2);
   
   }
   
   /** Order a card move with tweening */
   public void slideTo( Vector2 target ) {
      
      // The start is the position at the moment of the call. If another tween runs first, update
      // replaces the start when this tween reaches the head.
      getView().addTween(
            new SlideTween(
                  new Vector2(getView().getTransform().values[0],getView().getTransform().values[1]),
                  new Vector2(target),0.25f)
            );
      
   }

   /** Place the card in a slot of the other seat's hand */
   public void placeAtOpponentSlot( int slot ) {
     
      getView().getTransform().values[1]=CardLayout.opponentRowYs[slot / 5];
      getView().getTransform().values[0]=CardLayout.columnXs[slot % 5];
      
   }
   
   /** Fade the object over time */
   public void fadeTo( float opacity ) {
      getView().addTween(new FadeTween(opacity));
      
   }
   
   /** Slides card target */
   public void slideSlowly( Vector2 target ) {
      
      // Same as slideTo but three times longer: 0.75 seconds against 0.25.
      getView().addTween(
            new SlideTween(
                  new Vector2(getView().getTransform().values[0],getView().getTransform().values[1]),
                  new Vector2(target),0.75f)
            );
      
   }
     
   /** Check if the rank is an ace */
   public static int isAceRank( int rank ) {
      if(rank==0)
         return(1);
      return(0);
      
   }
   
   /** Check if the card is an ace */
   public int isAce() {
      // Returns 1 or 0 rather than a boolean, like isScoring.
      if(this.rank==0)
         return(1);
      return(0);
   }
   
   /** Get card rank */
   public int getRank() {
      return(this.rank);
   }
   
   /** Get the card view */
   public CardView getCardView() {
      return((CardView)view);
   }
   
}
