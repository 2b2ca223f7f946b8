// Stand-in for the engine's screen manager: the named screens and the one shown.
package app.engine.host;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import app.engine.core.Screen;

public class ScreenManager {
   public HashMap<String, Screen> screens = new HashMap<String, Screen>();
   private final GameHost host;
   private Screen current = null;
   /** The screens shown before the current one, last on top. */
   public ArrayList<Screen> shown = new ArrayList<Screen>();
   private final HashSet<Screen> loaded = new HashSet<Screen>();

   ScreenManager( GameHost host ) {
      this.host = host;
   }

   public void add( String name, Screen screen ) {
      screens.put(name, screen);
   }

   public Screen get( String name ) {
      return screens.get(name);
   }

   public Screen getCurrentScreen() {
      return current;
   }

   /** Leaves the current screen and shows the given one: enter, then its set-up
    *  (onLoad the first time, reset later), then its size. */
   public void show( Screen screen ) {
      if (current != null) {
         current.onUnload();
         shown.add(current);
      }
      current = screen;
      if (screen == null)
         return;
      screen.onEnter(host);
      if (loaded.add(screen))
         screen.onLoad();
      else
         screen.reset();
      screen.onResize(host.getWidth(), host.getHeight());
   }

   /** Leaves the current screen for the one shown before it; with none, the activity finishes. */
   public void leaveScreen() {
      if (current != null)
         current.onUnload();
      current = null;
      if (!shown.isEmpty()) {
         show(shown.remove(shown.size() - 1));
      } else {
         host.stop();
         if (host.getContext() instanceof Activity)
            ((Activity) host.getContext()).finish();
      }
   }
}
