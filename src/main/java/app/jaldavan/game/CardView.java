/*
 * Keeps a card's yaw (flip) and roll angles and rebuilds the shared static Rules.matrix from them
 * on every set. It chooses which face to draw from the yaw.
 */
package app.jaldavan.game;

import app.engine.model.Face;
import app.engine.view.BaseView;

/** View of a card */
public class CardView extends BaseView {
   
   public float yaw=0f;
   public float roll=0f;
   public Face backFace = null;
   
   public void setBackFace( Face face ) {
      this.backFace=face;
      
   }
   
   public void setRoll( float angle ) {
      this.roll=angle;
      applyTransform();
   }
   
   public void applyTransform() {
      Rules.matrix.idt();
      Rules.matrix.rotate(0f,0f,1f,this.roll);
      Rules.matrix.rotate(0f,1f,0f,this.yaw);
   }
   
   public void setYaw( float angle ) {
      this.yaw=angle;
      applyTransform();
   }
   
   // Return the currently visible face
   @Override
   public Face getCurrentFace() {
      if(this.model==null)
         return(null);
      
      if(this.backFace==null)
         return(null);
      
      // Example: yaw 180 returns the model's first face, while 0 or 300 returns backFace; a
      // negative yaw such as -30 also gives the back.
      if(this.yaw%360<90 || this.yaw%360>270) {
         return(this.backFace);
      }

      return(this.model.faces.get(0));
      
   }
   
}
