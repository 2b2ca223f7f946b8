// Stand-in for the engine's screen: the lifecycle the host calls, the frame time, the seat it
// plays for and the scene it shows.
package app.engine.core;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

import app.engine.host.GameHost;
import app.engine.widget.list.ListModel;
import net.drkappa.tyche.network.TCBaseNetworkMessage;

public abstract class Screen {
   /** Seconds since the last frame, set by the host before draw. */
   public float deltaSeconds = 0f;
   /** The settings of the seat this screen plays for. */
   public SettingsBase gameData = null;
   /** The nodes the screen shows, in drawing order. */
   public ListModel scene = new ListModel();

   /** Scene set-up, on the first show (after onEnter). */
   public boolean onLoad() { return true; }

   /** Set-up on each later show (after onEnter). */
   public void reset() { }

   /** Called each time the screen is shown. */
   public boolean onEnter( GameHost host ) { return true; }

   /** One frame. */
   public boolean draw( GL10 gl ) { return true; }

   public boolean onTouch( View v, MotionEvent e ) { return false; }

   public boolean onKeyDown( int keyCode, KeyEvent event ) { return false; }

   public boolean onResize( int width, int height ) { return true; }

   public void onPause() { }

   public void onResume() { }

   /** A message from a local or remote network session. */
   public void onNetworkMessage( TCBaseNetworkMessage message ) { }

   /** The screen to switch to, or null to stay. */
   public Screen nextScene( HashMap<String, Screen> screens ) { return null; }

   /** Called when the host leaves the screen. */
   public void onUnload() { }
}
