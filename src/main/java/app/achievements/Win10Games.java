/*
 * Counts the player's wins toward 10 and unlocks once the total reaches it. checkGame bumps both
 * counters in memory, and saveProgress writes them to SharedPreferences and mirrors them into the
 * inherited stateValues map. loadProgress reads them back, and restoreFromMap rebuilds the total
 * from a snapshot's per-player counts. stepsRemaining compares the local total with the steps a
 * Play Games Achievement reports.
 */
package app.achievements;

import android.content.SharedPreferences;

import com.google.android.gms.games.achievement.Achievement;

import app.jaldavan.game.Game;
import app.jaldavan.game.GameConfig;
import app.jaldavan.game.snapshot.StateSnapshot;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * Tracks wins toward 10. gamesWon is the total over all player ids, and gamesWonByPlayer is the
 * share counted under the current GameConfig.userId.
 */
public class Win10Games extends AchievementBase {
	
	public int gamesWon;
	public int gamesWonByPlayer;

	public Win10Games() {
		super();
		localId = 1008;
		rank = "laurel2";
		points = 30;
		title = "Giocatore novizio";
		englishTitle = "Casual gamer";
		description = "Vinci 10 partite in giocatore singolo o online.\nValore: +30 punti!";
		englishDescription = "Win 10 games in single player or online.\nValue: +30 points!";
		gamesWon = 0;
		gamesWonByPlayer = 0;
		type = 2;
		googleId = "CgkIw-jv7aoeEAIQEA";
	}
	
	@Override
	public int stepsRemaining(Achievement ac) {
		// Returns -1 if the service already shows it unlocked or its step count is not behind
		// gamesWon. Otherwise the gap is capped at the total steps; e.g. steps 7, total 10 and
		// gamesWon 12 give 5, capped to 3.
		if(ac.getState() == Achievement.STATE_UNLOCKED)
			return -1;
		
		int totSteps = ac.getTotalSteps();
		int steps = ac.getCurrentSteps();
		
		if(steps >= gamesWon) return -1;
		
		int remaining = gamesWon - steps;
		
		if(gamesWon > totSteps) remaining = totSteps - steps;
		
		return remaining;
	}

	@Override
	public void resetProgress(final SharedPreferences.Editor edit) {
		// The fields keep their values; only storage and the current id's snapshot entries are
		// zeroed.
		edit.putBoolean("acdone_"+Integer.toString(localId), false);
		stateValues.put("acdone_"+Integer.toString(localId), 0);
		
		edit.putInt("games_"+Integer.toString(localId), 0);
		stateValues.put("games_"+Integer.toString(localId), 0);
		
		edit.putInt("gamesD_"+Integer.toString(localId), 0);
		// The per-player count is gamesD_<id> in preferences but games_<id>_<userId> in the
		// snapshot map, e.g. games_1008_u1 for userId u1.
		stateValues.put("games_"+Integer.toString(localId)+"_"+GameConfig.userId, 0);
	}
	
	@Override
	public void saveProgress(final SharedPreferences.Editor edit) {
		edit.putBoolean("acdone_"+Integer.toString(localId), unlocked);
		if(unlocked)
			stateValues.put("acdone_"+Integer.toString(localId), 1);
		else stateValues.put("acdone_"+Integer.toString(localId), 0);
		
		edit.putInt("games_"+Integer.toString(localId), gamesWon);
		edit.putInt("gamesD_"+Integer.toString(localId), gamesWonByPlayer);
		stateValues.put("games_"+Integer.toString(localId), gamesWon);
		stateValues.put("games_"+Integer.toString(localId)+"_"+GameConfig.userId, gamesWonByPlayer);
	}

	@Override
	public void loadProgress(SharedPreferences prefs) {
		// Unsaved keys default to false and 0, and every value read is pushed into stateValues so
		// the snapshot keys match.
		unlocked = prefs.getBoolean("acdone_"+Integer.toString(localId), false);
		if(unlocked)
			stateValues.put("acdone_"+Integer.toString(localId), 1);
		else stateValues.put("acdone_"+Integer.toString(localId), 0);
		
		gamesWon = prefs.getInt("games_"+Integer.toString(localId), 0);
		gamesWonByPlayer = prefs.getInt("gamesD_"+Integer.toString(localId), 0);
		stateValues.put("games_"+Integer.toString(localId), gamesWon);
		stateValues.put("games_"+Integer.toString(localId)+"_"+GameConfig.userId, gamesWonByPlayer);
	}
	
	@Override
	public void restoreFromMap(StateSnapshot value) {
		super.restoreFromMap(value);
		
		Map<String,Integer> map = value.getValues();
		if(map.containsKey("games_"+Integer.toString(localId)))
			gamesWon = map.get("games_"+Integer.toString(localId));
		
		if(map.containsKey("games_"+Integer.toString(localId)+"_"+GameConfig.userId))
			gamesWonByPlayer = map.get("games_"+Integer.toString(localId)+"_"+GameConfig.userId);
		
		ArrayList<Integer> otherGames = new ArrayList<Integer>();
		
		// Counts stored under other player ids
    	Iterator<String> keys = map.keySet().iterator();
        while (keys.hasNext()) {
            String key = keys.next();
            // The trailing underscore keeps the bare total key out. This player's own key is
            // skipped because gamesWonByPlayer already holds it.
            if(key.contains("games_"+Integer.toString(localId)+"_") 
            		&& !key.equalsIgnoreCase("games_"+Integer.toString(localId)+"_"+GameConfig.userId))
            	otherGames.add(map.get(key));
        }
        
        // With userId u1, entries games_1008 = 9, games_1008_u1 = 4 and games_1008_u2 = 3 give
        // gamesWonByPlayer 4 and gamesWon 7, replacing the stored 9.
        int sum = gamesWonByPlayer;
        
        for(int i = 0; i < otherGames.size(); i++) {
        	sum += otherGames.get(i);
        }
        
        gamesWon = sum;
	}

	@Override
	public boolean checkGame(Game g) {
		if(g.isLocalNewGame()) return false;
		if(g.isLocalMultiplayer()) return false;
		
		// A tie is not a win. Increments stay in the fields until saveProgress persists them.
		if(g.getPlayerScore() > g.getOpponentScore()) {
			gamesWon++;
			gamesWonByPlayer++;
			
			// Every counted win at or past 10 returns true; changed is set only on the step that
			// unlocks, e.g. 9 to 10, not 10 to 11.
			if(gamesWon >= 10) {
				if(!unlocked) {
					unlocked = true;
					changed = true;
				}
				
				return true;
			}
		}		

		return false;
	}
	

}
