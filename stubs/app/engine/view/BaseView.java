// Stand-in for the engine's view: a transform, a model and a queue of tweens run one at a time.
package app.engine.view;

import java.util.LinkedList;

import app.engine.model.Face;
import app.engine.model.Model;
import app.engine.region.TextureRegion;
import app.engine.scene.DealerPanel;
import app.engine.tween.FadeTween;
import app.engine.tween.Tween;

public class BaseView {

   /** Position x, y, z (values and position are one array) and rotation about x, y, z. */
   public static class Transform {
      public float[] values = new float[3];
      public float[] position = values;
      public float[] rotation = new float[3];

      public Transform copy() {
         Transform t = new Transform();
         System.arraycopy(values, 0, t.values, 0, 3);
         System.arraycopy(rotation, 0, t.rotation, 0, 3);
         return t;
      }
   }

   public Model model = null;
   public DealerPanel mesh = null;
   public float opacity = 1f;
   protected Transform transform = new Transform();
   protected LinkedList<Tween> tweens = new LinkedList<Tween>();

   public Transform getTransform() {
      return transform;
   }

   public void setTransform( Transform transform ) {
      this.transform = transform;
   }

   public DealerPanel getMesh() {
      return mesh;
   }

   public void setMesh( DealerPanel mesh ) {
      this.mesh = mesh;
   }

   /** Shows the material on the model's first face. */
   public void setSprite( TextureRegion material ) {
      if (model == null)
         model = new Model(material.name);
      if (model.faces.isEmpty())
         model.faces.add(new Face(material));
      else
         model.faces.set(0, new Face(material));
   }

   public Face getCurrentFace() {
      return model == null || model.faces.isEmpty() ? null : model.faces.get(0);
   }

   public void resetRotation() {
      transform.rotation[0] = transform.rotation[1] = transform.rotation[2] = 0f;
   }

   public LinkedList<Tween> getTweens() {
      return tweens;
   }

   public void addTween( Tween tween ) {
      tweens.add(tween);
   }

   public void queueTween( Tween tween, int channel ) {
      tween.setChannel(channel);
      tweens.add(tween);
   }

   /** Advances the tween at the head of the queue; its owner reads it and pops it once finished. */
   public void update( float seconds ) {
      Tween t = tweens.peek();
      if (t == null || t.isFinished())
         return;
      if (t instanceof FadeTween && !t.isStarted())
         ((FadeTween) t).from = opacity;
      t.update(seconds);
      if (t instanceof FadeTween)
         opacity = t.getValue();
   }

   public boolean isAnimating() {
      return !tweens.isEmpty();
   }

   public boolean isMoving() {
      return !tweens.isEmpty();
   }
}
