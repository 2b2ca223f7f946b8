/*
 * Holds the game options and moves them to and from SharedPreferences. loadVersion reads only the
 * stored version number. saveDefaults writes a complete default set stamped with CURRENT_VERSION,
 * with random avatars and genders. loadFrom fills the fields, using a per-key fallback when a key
 * is absent.
 */
package app.jaldavan.game;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Random;

import app.engine.core.SettingsBase;
import net.drkappa.game.jaldavan.Jaldavan;

/**
 * Class to handle game settings
 */
public class Settings extends SettingsBase {

   /**
    * Written as the stored version by saveDefaults; loadVersion and loadFrom read it back, or 0 if
    * defaults were never saved.
    */
   public static final int CURRENT_VERSION = 1000;
   
   // Stored settings version
   public int version;
   
   // Single-player games since the last interstitial
   public int gamesSinceAd;
   
   /**
    * Read with fallback 21 in loadFrom and reset to 21 by saveDefaults.
    */
   public int gamesToWin;
   public boolean accusaEnabled;
   public boolean autoMove;
   public boolean musicOn;
   public boolean sfxOn;
   
   public int difficulty;
   
   public int tableTheme;
   public int cardTypeIndex = 0;
   /**
    * Derived in loadFrom from cardTypeIndex; an index outside 0 to 12 leaves it at its previous
    * value, null on a fresh object.
    */
   public String cardTypeName;
   
   public int cardBack;
   
   public int opponentAvatar;
   public int opponentGender;
   
   public int multiplayerAvatar;
   public int multiplayerGender;
   
   public int playerAvatar;
   public int playerGender;
   
   /**
    * multiplayerMode and multiplayerRole fall back to -1 when absent.
    */
   public int multiplayerMode;
   public boolean onlineGame;
   
   public boolean networkGame;
   
   public String playerFlag;
   public String opponentFlag;
   public String multiplayerFlag;
   
   public String playerName;
   public String opponentName;
   public String multiplayerName;
   
   public int multiplayerRules;
   public int multiplayerRole;
   
   public int unusedCounter;
   
   /** Load some settings to determine what to do on first launch */
   public void loadVersion( SharedPreferences pr) {
      this.version=pr.getInt("tressettever",0);
   }

   /** Load all settings */
   public void loadFrom( SharedPreferences pr) {
      
      this.version=pr.getInt("tressettever",0);
      
      // Ads
      this.gamesSinceAd=pr.getInt("tressetteads",0);
      
      // Game settings
      this.gamesToWin = pr.getInt("gamestowin",21);
      this.tableTheme = pr.getInt("table",0);
      this.cardBack = pr.getInt("cardback",1);
      this.difficulty = pr.getInt("difficulty",1);
      
      // Player settings
      this.opponentAvatar = pr.getInt("opp_avatar",0);
      this.opponentGender = pr.getInt("opp_gender",0);
      
      this.multiplayerAvatar = pr.getInt("mul_avatar",0);
      this.multiplayerGender = pr.getInt("mul_gender",0);
      this.multiplayerRules = pr.getInt("mul_rules",0);
      
      this.playerAvatar = pr.getInt("pl_avatar",0);
      this.playerGender = pr.getInt("pl_gender",0);
      
      // Game settings
      this.multiplayerMode=pr.getInt("loc_multi",-1);
      this.onlineGame=pr.getBoolean("kolygame",false);
      
      this.networkGame=pr.getBoolean("onlgame",false);
 
      this.multiplayerRole=pr.getInt("server_multi",-1);
      
      this.cardTypeIndex=pr.getInt("cardtype",0);
      
      // Each index picks one name, for example 2 gives "napoletane" and 12 gives "piemonte".
      if(this.cardTypeIndex==0) this.cardTypeName="poker";
      if(this.cardTypeIndex==1) this.cardTypeName="toscane";
      if(this.cardTypeIndex==2) this.cardTypeName="napoletane";
      if(this.cardTypeIndex==3) this.cardTypeName="sici";
      if(this.cardTypeIndex==4) this.cardTypeName="roma";
      if(this.cardTypeIndex==5) this.cardTypeName="piace";
      if(this.cardTypeIndex==6) this.cardTypeName="trieste";
      if(this.cardTypeIndex==7) this.cardTypeName="trento";
      if(this.cardTypeIndex==8) this.cardTypeName="lomba";
      if(this.cardTypeIndex==9) this.cardTypeName="sarde";
      if(this.cardTypeIndex==10) this.cardTypeName="trevi";
      if(this.cardTypeIndex==11) this.cardTypeName="genova";
      if(this.cardTypeIndex==12) this.cardTypeName="piemonte";
 
      // Names and flag
      this.playerFlag = pr.getString("pl_flag","us");
      // getString's fallback only applies to a missing key, so a stored empty country code
      // (possible from saveDefaults' locale lookup) is replaced here.
      if(this.playerFlag.isEmpty()) {
         this.playerFlag="us";
      }
      this.opponentFlag = pr.getString("opp_flag","flag_cpu");
      this.multiplayerFlag = pr.getString("mul_flag","flag_unk");

      Random rd = new Random();
      rd.nextInt(10000);
                
      // The default player name depends on Jaldavan.italian, matching what saveDefaults writes.
      if(Jaldavan.italian) {
         this.playerName = pr.getString("pl_name","Anonimo");
      }
      else {
         this.playerName = pr.getString("pl_name","Anonymous");
      }
      this.opponentName = pr.getString("opp_name","Droid");
      this.multiplayerName = pr.getString("mul_name","Unknown");

      // General options
      this.accusaEnabled=pr.getBoolean("accusa",false);
      // Falls back to false here, while saveDefaults stores true, so the value differs only when
      // the key is missing.
      this.autoMove=pr.getBoolean("automove",false);
      this.musicOn=pr.getBoolean("music",true);
      this.sfxOn=pr.getBoolean("sfx",true);
      
   }
   
   /** Save the default settings */
   public void saveDefaults( SharedPreferences pr, Context ctx ) {
      
      // All keys are staged in one editor and written together by the commit at the end.
      SharedPreferences.Editor ed = pr.edit();
      
      ed.putInt("tressettever",CURRENT_VERSION);
      
      ed.putInt("gamestowin",21);
      ed.putInt("difficulty",1);
      ed.putInt("cardtype",0);
      ed.putInt("cardback",1);
      ed.putInt("table",0);
      ed.putInt("tressetteads",0);
      
      Random r = new Random();
      
      ed.putInt("pl_gender",r.nextInt(2));
      // nextInt(31)+1 yields avatar numbers 1 to 31; for example a draw of 0 gives avatar 1.
      ed.putInt("pl_avatar",r.nextInt(31)+1);
      
      // The flag is the device locale's country code lowercased, for example "IT" becomes "it"; a
      // locale without a country stores an empty string.
      ed.putString(
            "pl_flag",
            ctx.getResources().getConfiguration().locale.getCountry()
               .toLowerCase()
         );
      
      r.nextInt(10000);
                
      if(Jaldavan.italian) {
         ed.putString("pl_name","Anonimo");
      }
      else {
         ed.putString("pl_name","Anonymous");
      }
      
      ed.putInt("opp_gender",r.nextInt(2));
      ed.putInt("mul_gender",r.nextInt(2));
      
      // Drawn once and stored as the opponent avatar, also in the range 1 to 31.
      int avatarIndex = r.nextInt(31)+1;
      
      ed.putString("opp_name","Droid");
      ed.putString("mul_name","Unknown");
      
      ed.putInt("opp_avatar",avatarIndex);
      ed.putInt("mul_avatar",r.nextInt(31)+1);
      
      ed.putString("opp_flag","flag_cpu");
      ed.putString("mul_flag","flag_unk");
      
      ed.putInt("loc_multi",-1);
      ed.putBoolean("kolygame",false);
      
      ed.putBoolean("onlgame",false);
      ed.putInt("server_multi",-1);
      
      ed.putBoolean("accusa",false);
      ed.putBoolean("automove",true);
      ed.putBoolean("music",true);
      ed.putBoolean("sfx",true);
      
      // Stores firstlaunch as false, a key loadFrom does not read.
      ed.putBoolean("firstlaunch",false);
      
      // commit writes synchronously and returns a success flag that is not checked here.
      ed.commit();
      
      
   }
   
   
}
