/*
 * Routes Play Games real-time multiplayer callbacks into the game. When a room is created or
 * joined with STATUS_OK, the room is stored in BaseScreen.currentRoom and the waiting-room
 * activity is launched; a failing status clears BaseScreen.multiplayerActive and shows a localized
 * error toast. A peer leaving or disconnecting makes this client leave the room and calls
 * handleRoomLeft on the current screen. Each incoming message is turned into a String and passed
 * to that screen's handleMessage. createRoomConfig wires this one object in as the update, status
 * and message listener.
 */
package app.jaldavan.game;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateListener;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;

import java.util.List;

import app.engine.core.Screen;
import app.engine.host.GameHost;
import net.drkappa.game.jaldavan.R;
import net.drkappa.game.jaldavan.Jaldavan;
import playgames.helper.ApiClient;

/** Listener to room callbacks */
public class RoomListener implements 
   RoomUpdateListener, 
   RoomStatusUpdateListener,
   RealTimeMessageReceivedListener {
   
   /**
    * Connected participants needed before hasEnoughPlayers reports true.
    */
   public static final int  MIN_PLAYERS = 2;
      
   // Reference to the game host
   public GameHost host=null;
   
   public boolean joined = false;
   
   public ApiClient apiClient = null;
   
   public RoomListener( GameHost host, ApiClient apiClient ) {
      this.host=host;
      this.apiClient=apiClient;
   }
   
   /**
    * Returns whether the room is in a state where the game can be started.
    *
    * @param room The room.
    * @return {@code true} if the game can be started.
    */
   public boolean hasEnoughPlayers(Room room) {

      boolean player2Joined = false;
      // Only participants currently connected count; for example three participants with two
      // connected gives 2, which meets MIN_PLAYERS.
      int connected=0;
      
      for(Participant p : room.getParticipants()) {
         if(p.isConnectedToRoom()) {
            connected++;
         }
      }
      
      if(connected>=MIN_PLAYERS) {
         player2Joined=true;
      }

      return(player2Joined);
   }
   
   // Leave the room when disconnected
   @Override
   public void onDisconnectedFromRoom(Room room) {
      // Passing this as the update listener means the leave result comes back to onLeftRoom.
      Games.RealTimeMultiplayer.leave(this.apiClient.getClient(), this, room.getRoomId());
      
   }
   
   @Override
   public void onJoinedRoom(int statusCode, Room room) {

      // CASE: error
      if (statusCode != GamesStatusCodes.STATUS_OK) {
         
         // Resets the shared static flag before reporting the error; the waiting room is not
         // opened on this path.
         BaseScreen.multiplayerActive=false;
         this.showToast(this.host.getContext().getString(R.string.gpg_error));
         return;
         
      }
      
      // CASE: ok
      BaseScreen.currentRoom=room;

      // Integer.MAX_VALUE as the minimum to start means the waiting room never reaches a smaller
      // start threshold. The activity result comes back with request code RC_WAITING_ROOM.
      Intent i = Games.RealTimeMultiplayer.getWaitingRoomIntent(
            this.apiClient.getClient(), 
            room, 
            Integer.MAX_VALUE
            );

      ((Jaldavan)this.host.getContext()).startActivityForResult(i,Jaldavan.RC_WAITING_ROOM);

   }
   
   @Override
   public void onPeerDeclined(Room room, List<String> arg1) {
    // A declined invitation ends the attempt: this client leaves right away.
    Games.RealTimeMultiplayer.leave(this.apiClient.getClient(), this, room.getRoomId());
      
   }
   
   @Override
   public void onPeerInvitedToRoom(Room room, List<String> arg1) {
      
   }
   
   @Override
   public void onPeerLeft(Room room, List<String> arg1) {
      
      // A null room skips leaving, but the screen is still told the peer left.
      if(room!=null)
         Games.RealTimeMultiplayer.leave(this.apiClient.getClient(), this, room.getRoomId());
      
      // The current screen is cast to BaseScreen, so any other Screen type would throw
      // ClassCastException here.
      Screen s=this.host.getScreenManager().getCurrentScreen();
      
      if(s!=null)
         ((BaseScreen)s).handleRoomLeft();

   }
   
   @Override
   public void onPeersConnected(Room room, List<String> arg1) {
      
   }
   
   @Override
   public void onPeersDisconnected(Room room, List<String> arg1) {
      
      if(room!=null)
         Games.RealTimeMultiplayer.leave(this.apiClient.getClient(), this, room.getRoomId());
      
      Screen s=this.host.getScreenManager().getCurrentScreen();
      
      if(s!=null)
         ((BaseScreen)s).handleRoomLeft();

   }
   
   @Override
   public void onP2PConnected(String arg0) {
      
      
   }

   @Override
   public void onP2PDisconnected(String arg0) {
      
   }

   /**
    * Called when a real time message is received
    */
   @Override
   public void onRealTimeMessageReceived(RealTimeMessage message) {

      Screen s=this.host.getScreenManager().getCurrentScreen();
      // The payload bytes are decoded with the platform default charset before being handed to the
      // screen.
      String text=
         new String (message.getMessageData());
      
      if(s!=null)
         ((BaseScreen)s).handleMessage(text);

      
   }
   
   @Override
   public void onRoomAutoMatching(Room arg0) {
      
   }
   
   @Override
   public void onRoomConnected(int statusCode, Room room) {
      
      // If the connection failed
      if(statusCode!=GamesStatusCodes.STATUS_OK) {
         
         // Only a failed connection is handled; a successful one does nothing in this listener.
         BaseScreen.multiplayerActive=false;
         this.showToast(this.host.getContext().getString(R.string.gpg_error));
         
         return;
         
      }

   }

   
   @Override
   public void onRoomCreated(int statusCode, Room room) {

      // CASE: error
      if (statusCode != GamesStatusCodes.STATUS_OK) {
         
         BaseScreen.multiplayerActive=false;
         this.showToast(this.host.getContext().getString(R.string.gpg_error));
         return;
         
      }
      
      // CASE: ok
      BaseScreen.currentRoom=room;
      
      // Same waiting-room launch as onJoinedRoom, used on the creating side; its result also
      // arrives with RC_WAITING_ROOM.
      Intent i = Games.RealTimeMultiplayer.getWaitingRoomIntent(
            this.apiClient.getClient(), 
            room, 
            Integer.MAX_VALUE
            );

      ((Jaldavan)this.host.getContext()).startActivityForResult(i,Jaldavan.RC_WAITING_ROOM);
      
   }

   @Override
   public void onRoomConnecting(Room arg0) {
      
   }
   
   @Override
   public void onLeftRoom(int arg0, String arg1) {
      
   }
   
   @Override
   public void onConnectedToRoom(Room arg0) {
      
   }
   
   @Override
   public void onPeerJoined(Room room, List<String> arg1) {
      
   }
   
   /** Create a new realtime room configuration */
   public RoomConfig.Builder createRoomConfig() {
      
      // The builder's argument registers this object as the RoomUpdateListener, and the two
      // setters add it as message and status listener.
      RoomConfig.Builder rc=RoomConfig.builder(this);
      rc.setMessageReceivedListener(this);
      rc.setRoomStatusUpdateListener(this);
      
      return(rc);
      
      
   }
   
   /** Show a toast message from another thread */
   public void showToast( String message ) {
      
      // A fresh thread only posts the toast onto the UI thread through runOnUiThread, so callers
      // on any thread can use it; any exception, such as a context that is not an Activity, is
      // silently dropped.
      new Thread() {
         @Override
         public void run() {
            try {
               
               ((Activity)host.getContext()).runOnUiThread(new Runnable() {
                  
                  @Override
                  public void run()   {
                     // message is captured by the anonymous classes, so it must stay effectively
                     // final.
                     Toast.makeText(host.getContext(), message, Toast.LENGTH_LONG).show();
                  }
                  
               });
               
            } catch (Exception e) {

            }
            
         }
         
      }.start();
      
  
   }

   
}
