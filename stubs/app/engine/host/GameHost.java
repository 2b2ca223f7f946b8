// Stand-in for the engine's host: owns the screens and shows one, runs its frames on the main
// looper with the elapsed time, hands it touches, keys, size, pause and resume, and gives the
// context, preferences, sounds, resources and network sessions. Nothing is drawn.
package app.engine.host;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import app.engine.core.Screen;
import net.drkappa.tyche.network.TCNetworkManager;

public class GameHost implements View.OnTouchListener, View.OnLayoutChangeListener {
   public static final long FRAME_MILLIS = 16;

   private final Context context;
   private int width, height;
   private final ScreenManager screenManager = new ScreenManager(this);
   private final SoundManager soundManager = new SoundManager();
   private final TCNetworkManager multiplayer = new TCNetworkManager(this);
   private final Assets assets = new Assets(this);
   private final TouchMapper touchMapper = new TouchMapper();
   private final Handler handler = new Handler(Looper.getMainLooper());
   private boolean running = false;
   private long lastFrame = 0;

   private final Runnable frame = new Runnable() {
      @Override
      public void run() {
         if (!running)
            return;
         long now = SystemClock.uptimeMillis();
         runFrame((now - lastFrame) / 1000f);
         lastFrame = now;
         if (running)
            handler.postDelayed(this, FRAME_MILLIS);
      }
   };

   /** A host on the given view: its touches and size reach the current screen. */
   public GameHost( Context context, View view ) {
      this.context = context;
      width = context.getResources().getDisplayMetrics().widthPixels;
      height = context.getResources().getDisplayMetrics().heightPixels;
      if (view != null) {
         view.setOnTouchListener(this);
         view.addOnLayoutChangeListener(this);
      }
   }

   public Context getContext() { return context; }

   public int getWidth() { return width; }

   public int getHeight() { return height; }

   public ScreenManager getScreenManager() { return screenManager; }

   public Screen getScreen( String name ) { return screenManager.get(name); }

   public SoundManager getSoundManager() { return soundManager; }

   public TCNetworkManager getMultiplayer() { return multiplayer; }

   public Assets getAssets() { return assets; }

   public TouchMapper getTouchMapper() { return touchMapper; }

   public SharedPreferences getPreferences( String name ) {
      return context.getSharedPreferences(name, Context.MODE_PRIVATE);
   }

   /** Registers a screen under its name. */
   public void addScreen( String name, Screen screen ) {
      screenManager.add(name, screen);
   }

   /** Shows the named screen and starts the frames. */
   public void show( String name ) {
      screenManager.show(screenManager.get(name));
      start();
   }

   public void start() {
      if (running)
         return;
      running = true;
      lastFrame = SystemClock.uptimeMillis();
      handler.postDelayed(frame, FRAME_MILLIS);
   }

   public void stop() {
      running = false;
      handler.removeCallbacks(frame);
   }

   /** One frame: the current screen draws with the elapsed seconds, then may hand over. */
   public void runFrame( float seconds ) {
      Screen s = screenManager.getCurrentScreen();
      if (s == null)
         return;
      s.deltaSeconds = seconds;
      s.draw(null);
      Screen next = s.nextScene(screenManager.screens);
      if (next != null && next != s)
         screenManager.show(next);
   }

   public void setSize( int width, int height ) {
      this.width = width;
      this.height = height;
      Screen s = screenManager.getCurrentScreen();
      if (s != null)
         s.onResize(width, height);
   }

   @Override
   public void onLayoutChange( View v, int l, int t, int r, int b, int ol, int ot, int or, int ob ) {
      if (r - l > 0 && b - t > 0 && (r - l != width || b - t != height))
         setSize(r - l, b - t);
   }

   @Override
   public boolean onTouch( View v, MotionEvent event ) {
      touchMapper.map(event.getX(), event.getY(), width, height);
      Screen s = screenManager.getCurrentScreen();
      return s != null && s.onTouch(v, event);
   }

   public boolean onKeyDown( int keyCode, KeyEvent event ) {
      Screen s = screenManager.getCurrentScreen();
      return s != null && s.onKeyDown(keyCode, event);
   }

   public void onPause() {
      stop();
      Screen s = screenManager.getCurrentScreen();
      if (s != null)
         s.onPause();
   }

   public void onResume() {
      Screen s = screenManager.getCurrentScreen();
      if (s != null) {
         s.onResume();
         start();
      }
   }
}
