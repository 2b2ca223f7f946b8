/*
 * Keeps the fixed set of achievements in one shared instance and drives them through a game. award
 * runs the checks of one type, and reset clears the per-game changed flags. save and load pass
 * each achievement the preference editor or the preferences. submit loads the service's
 * achievements and, in its callback, unlocks or increments each one that is behind the local
 * state.
 */
package app.jaldavan.game;

import android.content.SharedPreferences;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;

import java.util.ArrayList;

import app.achievements.AchievementBase;
import app.achievements.ThreeCardsAchievement;
import app.achievements.ThreeRulesAchievement;
import app.achievements.Win1000Games;
import app.achievements.Win100Games;
import app.achievements.Win10Games;
import app.achievements.Win250Games;
import playgames.helper.ApiClient;

/** The game's achievements, checked while playing, saved in the "achi" preferences and sent to the games service. */
public class Achievements {

	/**
	 * Created eagerly when the class loads; every caller of getInstance shares this one list and
	 * its achievement objects.
	 */
	private static final Achievements instance = new Achievements();

	public ArrayList<AchievementBase> list = new ArrayList<AchievementBase>();

	/**
	 * The add order fixes the index used by get and ResultDialog.setAchievement, so moving an
	 * entry changes which achievement an index means.
	 */
	public Achievements() {
		list.add(new ThreeRulesAchievement());
		list.add(new ThreeCardsAchievement());
		list.add(new Win10Games());
		list.add(new Win100Games());
		list.add(new Win250Games());
		list.add(new Win1000Games());
	}

	public static Achievements getInstance() {
		return instance;
	}

	public int count() {
		return list.size();
	}

	public AchievementBase get(int i) {
		return list.get(i);
	}

	/** Checks the achievements of a type against the game: 0 after each draw, 1 after each round, 2 at game end. */
	public void award(Game g, int type) {
		// Only achievements whose type equals the argument are checked; checkGame's result is
		// dropped, so any effect lives inside the achievement.
		for (AchievementBase a : list)
			if (a.type == type)
				a.checkGame(g);
	}

	/** A new game: nothing earned in it yet. */
	public void reset() {
		for (AchievementBase a : list)
			a.changed = false;
	}

	public void save(SharedPreferences prefs) {
		SharedPreferences.Editor e = prefs.edit();
		for (AchievementBase a : list)
			a.saveProgress(e);
		// One editor serves all achievements and is applied once, so the writes land together and
		// asynchronously.
		e.apply();
	}

	public void load(SharedPreferences prefs) {
		for (AchievementBase a : list)
			a.loadProgress(prefs);
	}

	/** Brings the service's achievements up to the local ones: loads them, then unlocks or adds the steps missing. */
	public void submit() {
		final ApiClient api = Globals.get().apiClient;
		// Without a signed-in client nothing is sent, and the local state stays as it is.
		if (api == null)
			return;
		// false asks the service not to force a reload; the callback runs later, so submit may
		// return before anything is sent.
		Games.Achievements.load(api.getClient(), false).setResultCallback(
				new ResultCallback<com.google.android.gms.games.achievement.Achievements.LoadAchievementsResult>() {
			@Override
			public void onResult(com.google.android.gms.games.achievement.Achievements.LoadAchievementsResult result) {
				AchievementBuffer buffer = result.getAchievements();
				for (int i = 0; i < buffer.getCount(); i++) {
					Achievement ac = buffer.get(i);
					for (AchievementBase a : list) {
						// Service entries are matched to local ones by googleId, so every local
						// achievement needs a non-null googleId here.
						if (!a.googleId.equals(ac.getAchievementId()))
							continue;
						int steps = a.stepsRemaining(ac);
						// -1 or 0 means the service is not behind, so nothing is sent.
						if (steps <= 0)
							continue;
						// Incremental achievements receive the missing step count (6 of 10 on the
						// service against 9 here gives 3); standard ones are unlocked outright.
						if (ac.getType() == Achievement.TYPE_INCREMENTAL)
							Games.Achievements.increment(api.getClient(), a.googleId, steps);
						else
							Games.Achievements.unlock(api.getClient(), a.googleId);
					}
				}
				// The buffer holds service data and is released once every entry has been read.
				buffer.release();
			}
		});
	}
}
