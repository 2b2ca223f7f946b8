// Stand-in for the engine's task: one step of a screen's task graph, with its next steps.
package app.engine.task;

import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class Task {
   public ArrayList<Task> nextTasks = new ArrayList<Task>();
   protected boolean finished = false;

   public void addNext( Task task ) {
      nextTasks.add(task);
   }

   public boolean isFinished() {
      return finished;
   }

   public void setFinished( boolean finished ) {
      this.finished = finished;
   }

   /** Makes the step ready to run again. */
   public void reset() {
      finished = false;
   }

   /** Advances the step by the seconds since the last frame; a plain task ends at once. */
   public boolean update( float seconds ) {
      finished = true;
      return true;
   }

   /** The step that follows this one: the first next step, or null. */
   public Task getNext() {
      return nextTasks.isEmpty() ? null : nextTasks.get(0);
   }

   public boolean onTouch( View view, MotionEvent event ) {
      return false;
   }
}
