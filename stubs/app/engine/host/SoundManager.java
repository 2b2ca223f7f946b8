// Stand-in for the engine's sound manager: sounds loaded by name, and a record of what played.
package app.engine.host;

import java.util.ArrayList;
import java.util.HashMap;

public class SoundManager {
   public HashMap<String, Integer> sounds = new HashMap<String, Integer>();
   public ArrayList<String> played = new ArrayList<String>();
   public boolean effectsActive = true;
   public boolean musicPlaying = true;

   public void load( String name, int resId ) {
      sounds.put(name, resId);
   }

   /** Plays a loaded sound while effects are on; returns whether it played. */
   public boolean play( String name ) {
      if (!effectsActive || !sounds.containsKey(name))
         return false;
      played.add(name);
      return true;
   }

   public void setEffectsActive( boolean active ) {
      effectsActive = active;
   }

   public void pauseMusic() {
      musicPlaying = false;
   }

   public void resumeMusic() {
      musicPlaying = true;
   }
}
