/*
 * Holds one achievement's catalogue data and its unlocked flag, and keeps that flag in three
 * places: the field itself, the preferences, and the stateValues map that mirrors the preferences
 * for snapshots. Every save, load, reset and restore writes the same "acdone_<localId>" key into
 * stateValues as 1 or 0, so a StateSnapshot built from that map restores the flag. The base
 * checkGame always reports false, so only an override can say the condition holds.
 */
package app.achievements;

import android.content.SharedPreferences;

import com.google.android.gms.games.achievement.Achievement;

import app.jaldavan.game.Game;
import app.jaldavan.game.snapshot.StateSnapshot;

import java.util.HashMap;
import java.util.Map;

/**
 * One achievement. `type` says when it is checked: 0 after each draw, 1 after each round, 2 at game end.
 * `stateValues` mirrors what is saved, under the keys a StateSnapshot holds.
 */
public class AchievementBase {

	/**
	 * Part of every preference and state key ("acdone_" + localId), so it must differ between
	 * achievements.
	 */
	public int localId;
	public String rank;			// icon name
	public int points;
	public String title;
	public String englishTitle;
	public String description;
	public String englishDescription;
	public int type;
	public String googleId;		// id in the games service
	public boolean unlocked = false;
	/** Earned in this game and not yet shown; cleared when a new game starts. */
	public boolean changed = false;
	public Map<String, Integer> stateValues = new HashMap<String, Integer>();

	/** Checks the game; true when the achievement's condition holds. */
	public boolean checkGame(Game g) {
		// The base condition never holds; an override decides it.
		return false;
	}

	/** Steps to push to the service's copy: 1 to unlock it when it is earned here only, else -1. */
	public int stepsRemaining(Achievement ac) {
		// Example: unlocked here and revealed on the service gives 1; locked here, or already
		// unlocked on the service, gives -1, and submit then sends nothing.
		if (!unlocked || ac.getState() == Achievement.STATE_UNLOCKED)
			return -1;
		return 1;
	}

	public void resetProgress(final SharedPreferences.Editor edit) {
		unlocked = false;
		edit.putBoolean("acdone_" + localId, false);
		// Mirrors the cleared preference as 0, so a snapshot taken after a reset carries the
		// cleared flag.
		stateValues.put("acdone_" + localId, 0);
	}

	public void saveProgress(final SharedPreferences.Editor edit) {
		edit.putBoolean("acdone_" + localId, unlocked);
		stateValues.put("acdone_" + localId, unlocked ? 1 : 0);
	}

	public void loadProgress(SharedPreferences prefs) {
		unlocked = prefs.getBoolean("acdone_" + localId, false);
		stateValues.put("acdone_" + localId, unlocked ? 1 : 0);
	}

	/** Takes the snapshot's unlocked flag; an achievement unlocked here stays unlocked. */
	public void restoreFromMap(StateSnapshot value) {
		Integer done = value.getValues().get("acdone_" + localId);
		// A missing key, or any value other than 1, leaves the current flag as it is, so a restore
		// can unlock but never lock.
		if (done != null && done == 1)
			unlocked = true;
		stateValues.put("acdone_" + localId, unlocked ? 1 : 0);
	}
}
