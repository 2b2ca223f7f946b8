/*
 * Holds the player's game statistics as plain counters and moves them to and from
 * SharedPreferences. Single-player counters are arrays indexed by difficulty; local, online and
 * bonus counters are single totals. load and save use the same key names, so a key renamed in one
 * must be renamed in the other, and a key never written loads as 0.
 */
package app.jaldavan.game;

import android.content.SharedPreferences;

/**
 * Game statistics, kept in the "stats" preferences: single player by difficulty (Settings.difficulty
 * 0..4), local multiplayer, online, and the points earned with achievements.
 */
public class GameConfig {

	/** Player id of the signed-in games account: the suffix of the achievements' per-player keys. */
	public static String userId = "";

	/**
	 * The length of every single-player array and the number of "_<i>" keys per counter; raising
	 * it adds keys that load as 0.
	 */
	public static final int LEVELS = 5;

	/**
	 * Indexed by difficulty, 0 to LEVELS - 1; an index of 5 or more throws.
	 */
	public int[] singlePlayed = new int[LEVELS];
	public int[] singleWon = new int[LEVELS];
	public int[] singleLost = new int[LEVELS];
	public int[] singlePoints = new int[LEVELS];
	public int[] singleTotalPoints = new int[LEVELS];

	public int localPlayed, localWon, localLost, localPoints;

	public int onlinePlayed, onlineWon, onlineLost, onlinePoints, onlineTotalPoints;

	public int bonusPoints, bonusTotalPoints;

	/**
	 * Overwrites every field: a value absent from the preferences becomes 0 rather than keeping
	 * what was in memory.
	 */
	public void load(SharedPreferences p) {
		for (int i = 0; i < LEVELS; i++) {
			singlePlayed[i] = p.getInt("single_played_" + i, 0);
			singleWon[i] = p.getInt("single_won_" + i, 0);
			singleLost[i] = p.getInt("single_lost_" + i, 0);
			singlePoints[i] = p.getInt("single_points_" + i, 0);
			singleTotalPoints[i] = p.getInt("single_total_" + i, 0);
		}
		localPlayed = p.getInt("local_played", 0);
		localWon = p.getInt("local_won", 0);
		localLost = p.getInt("local_lost", 0);
		localPoints = p.getInt("local_points", 0);
		onlinePlayed = p.getInt("online_played", 0);
		onlineWon = p.getInt("online_won", 0);
		onlineLost = p.getInt("online_lost", 0);
		onlinePoints = p.getInt("online_points", 0);
		onlineTotalPoints = p.getInt("online_total", 0);
		bonusPoints = p.getInt("bonus_points", 0);
		bonusTotalPoints = p.getInt("bonus_total", 0);
	}

	/**
	 * All counters go through one editor, which is applied once, asynchronously.
	 */
	public void save(SharedPreferences p) {
		SharedPreferences.Editor e = p.edit();
		for (int i = 0; i < LEVELS; i++) {
			e.putInt("single_played_" + i, singlePlayed[i]);
			e.putInt("single_won_" + i, singleWon[i]);
			e.putInt("single_lost_" + i, singleLost[i]);
			e.putInt("single_points_" + i, singlePoints[i]);
			e.putInt("single_total_" + i, singleTotalPoints[i]);
		}
		e.putInt("local_played", localPlayed);
		e.putInt("local_won", localWon);
		e.putInt("local_lost", localLost);
		e.putInt("local_points", localPoints);
		e.putInt("online_played", onlinePlayed);
		e.putInt("online_won", onlineWon);
		e.putInt("online_lost", onlineLost);
		e.putInt("online_points", onlinePoints);
		e.putInt("online_total", onlineTotalPoints);
		e.putInt("bonus_points", bonusPoints);
		e.putInt("bonus_total", bonusTotalPoints);
		e.apply();
	}
}
