/*
 * Tracks progress toward winning under three different rule codes, held in firstRule, secondRule
 * and thirdRule, where -1 marks an empty slot. checkGame fills the slots from finished wins.
 * loadProgress and saveProgress copy the slots and the unlocked flag between SharedPreferences and
 * the stateValues cache, writing each slot under a plain key and under a key suffixed with
 * GameConfig.userId. restoreFromMap rebuilds the slots from a StateSnapshot, merges values found
 * under other suffixes, and sets unlocked once three codes are gathered. stepsRemaining turns the
 * filled slot count into steps still to report.
 */
package app.achievements;

import android.content.SharedPreferences;

import app.jaldavan.game.Game;
import app.jaldavan.game.GameConfig;
import app.jaldavan.game.snapshot.StateSnapshot;

import com.google.android.gms.games.achievement.Achievement;

import java.util.ArrayList;
import java.util.Map;

public class ThreeRulesAchievement extends AchievementBase {
	/**
	 * Each slot holds a rule code from 0 to 3 as checkGame builds it, or -1 while empty.
	 * stepsRemaining counts the slots that are not -1.
	 */
	public int firstRule;
	public int secondRule;
	public int thirdRule;
	

	public ThreeRulesAchievement() {
		super();
		// Every key is built from localId, so the first slot lives under rule1_1001 and, per user,
		// under rule1_1001_ followed by GameConfig.userId.
		localId=1001;
		rank="tie";
		points=25;
		title="Smanettone";
		englishTitle="Geek";
		description="Vinci 3 partite usando regole diverse tra classico, carte disordinate, accusa e accusa con carte disordinate.\nValore: +25 punti!";
		englishDescription="Win 3 games using different rules between classic, unsorted cards, declarations and declarations with unsorted cards.\nValue: +25 points!";
		type=2;

		googleId="ACHIEVEMENT_ID";
	}
	
	
	/**
	 * Returns -1 when the achievement is unlocked or when the reported steps already reach the
	 * filled slot count, and otherwise returns the gap. Example: slots 2, 0 and -1 fill 2, so 1
	 * reported step gives 1.
	 */
	@Override
	public int stepsRemaining(Achievement ach) {
		if(ach.getState()==Achievement.STATE_UNLOCKED)
			return -1;
		int reportedSteps=ach.getCurrentSteps();
		int filled=0;
		if(firstRule!=-1) filled+=1;
		if(secondRule!=-1) filled+=1;
		if(thirdRule!=-1) filled+=1;
		if(reportedSteps>=filled) return -1;
		return (filled-reportedSteps);
	}


	/**
	 * Clears both the plain and the per-user cache keys to -1, because restoreFromMap lets the
	 * per-user key override the plain one.
	 */
	@Override
	public void resetProgress(SharedPreferences.Editor prefsEditor) {
		// Only the stores change here. The fields and unlocked keep their values until the next
		// load or restore.
		prefsEditor.putBoolean("acdone_"+Integer.toString(localId), false);
		stateValues.put("acdone_"+Integer.toString(localId), 0);
		prefsEditor.putInt("rule1_"+Integer.toString(localId), -1);
		prefsEditor.putInt("rule2_"+Integer.toString(localId), -1);
		prefsEditor.putInt("rule3_"+Integer.toString(localId), -1);
		stateValues.put("rule1_"+Integer.toString(localId), -1);
		stateValues.put("rule2_"+Integer.toString(localId), -1);
		stateValues.put("rule3_"+Integer.toString(localId), -1);
		stateValues.put("rule1_"+Integer.toString(localId)+"_"+GameConfig.userId, -1);
		stateValues.put("rule2_"+Integer.toString(localId)+"_"+GameConfig.userId, -1);
		stateValues.put("rule3_"+Integer.toString(localId)+"_"+GameConfig.userId, -1);
	}

	@Override
	public void restoreFromMap(StateSnapshot loadedState) {
		super.restoreFromMap(loadedState);
		// An unlocked state forces codes 0, 1 and 2 so all three slots count as filled, and the
		// snapshot's rule keys are not read.
		if(unlocked) {
			firstRule=0;
			secondRule=1;
			thirdRule=2;
			return;
		}
		// For each slot, the plain key is read first and the current user's key second, so the
		// per-user value wins. With neither key present, the field keeps its value.
		Map<String, Integer> vars=loadedState.getValues();
		if(vars.containsKey("rule1_"+Integer.toString(localId)))
			firstRule=vars.get("rule1_"+Integer.toString(localId));
		if(vars.containsKey("rule1_"+Integer.toString(localId)+"_"+GameConfig.userId))
			firstRule=vars.get("rule1_"+Integer.toString(localId)+"_"+GameConfig.userId);
		if(vars.containsKey("rule2_"+Integer.toString(localId)))
			secondRule=vars.get("rule2_"+Integer.toString(localId));
		if(vars.containsKey("rule2_"+Integer.toString(localId)+"_"+GameConfig.userId))
			secondRule=vars.get("rule2_"+Integer.toString(localId)+"_"+GameConfig.userId);
		if(vars.containsKey("rule3_"+Integer.toString(localId)))
			thirdRule=vars.get("rule3_"+Integer.toString(localId));
		if(vars.containsKey("rule3_"+Integer.toString(localId)+"_"+GameConfig.userId))
			thirdRule=vars.get("rule3_"+Integer.toString(localId)+"_"+GameConfig.userId);
		// Values are collected per slot, in the map's iteration order, from any other key that
		// contains the slot prefix plus an underscore. The current user's key, compared ignoring
		// case, is left out.
		ArrayList<Object> rule1=new ArrayList<Object>();
		ArrayList<Object> rule2=new ArrayList<Object>();
		ArrayList<Object> rule3=new ArrayList<Object>();
		for(String vkey: vars.keySet()) {
			if(vkey.contains("rule1_"+Integer.toString(localId)+"_") && !vkey.equalsIgnoreCase("rule1_"+Integer.toString(localId)+"_"+GameConfig.userId))
				rule1.add(vars.get(vkey));
			if(vkey.contains("rule2_"+Integer.toString(localId)+"_") && !vkey.equalsIgnoreCase("rule2_"+Integer.toString(localId)+"_"+GameConfig.userId))
				rule2.add(vars.get(vkey));
			if(vkey.contains("rule3_"+Integer.toString(localId)+"_") && !vkey.equalsIgnoreCase("rule3_"+Integer.toString(localId)+"_"+GameConfig.userId))
				rule3.add(vars.get(vkey));
		}
		// The own slots are gathered without their -1 values. If three remain, they unlock at once
		// and set acdone_1001 to 1 in the cache.
		ArrayList<Integer> validRules=new ArrayList<Integer>();
		if(firstRule!=-1) {
			validRules.add(new Integer(firstRule));
		}
		if(secondRule!=-1) {
			validRules.add(new Integer(secondRule));
		}
		if(thirdRule!=-1) {
			validRules.add(new Integer(thirdRule));
		}
		if(validRules.size()>=3) {
			firstRule=validRules.get(0);
			secondRule=validRules.get(1);
			thirdRule=validRules.get(2);
			unlocked=true;
			stateValues.put("acdone_"+Integer.toString(localId), 1);
			return;
		}
		// Other values are appended only if they are not -1 and not yet in the list. Example: own
		// slots 0 and 1, plus another user's rule1 of 1 and rule3 of 3, give 0, 1, 3, which
		// unlocks with those as the slots.
		for(int k=0; k<rule1.size(); k++) {
			int rule=(int)rule1.get(k);
			if(rule==-1) continue;
			boolean alreadyValid=false;
			for(int j=0; j<validRules.size(); j++) {
				if(validRules.get(j)==rule)
					alreadyValid=true;
			}
			if(!alreadyValid) {
				validRules.add(new Integer(rule));
			}
		}
		for(int k=0; k<rule2.size(); k++) {
			int rule=(int)rule2.get(k);
			if(rule==-1) continue;
			boolean alreadyValid=false;
			for(int j=0; j<validRules.size(); j++) {
				if(validRules.get(j)==rule)
					alreadyValid=true;
			}
			if(!alreadyValid) {
				validRules.add(new Integer(rule));
			}
		}
		for(int k=0; k<rule3.size(); k++) {
			int rule=(int)rule3.get(k);
			if(rule==-1) continue;
			boolean alreadyValid=false;
			for(int j=0; j<validRules.size(); j++) {
				if(validRules.get(j)==rule)
					alreadyValid=true;
			}
			if(!alreadyValid) {
				validRules.add(new Integer(rule));
			}
		}
		if(validRules.size()>=3) {
			firstRule=validRules.get(0);
			secondRule=validRules.get(1);
			thirdRule=validRules.get(2);
			unlocked=true;
			stateValues.put("acdone_"+Integer.toString(localId), 1);
			return;
		}
		//Reset hidden rules;
		firstRule=-1;
		secondRule=-1;
		thirdRule=-1;
		// With fewer than three codes, the slots are refilled in list order. Codes merged from
		// other users can therefore occupy empty own slots, and leftover slots stay -1.
		for(int i=0; i<validRules.size(); i++) {
			if(i==0)
				firstRule=validRules.get(0);
			if(i==1)
				secondRule=validRules.get(1);
			if(i==2)
				thirdRule=validRules.get(2);
		}
	}
	

	/**
	 * Missing keys default to false and -1, and the loaded values are mirrored into both cache key
	 * forms for restoreFromMap.
	 */
	@Override
	public void loadProgress(SharedPreferences prefs) {
		unlocked=prefs.getBoolean("acdone_"+Integer.toString(localId), false);
		if(unlocked)
			stateValues.put("acdone_"+Integer.toString(localId), 1);
		else
			stateValues.put("acdone_"+Integer.toString(localId), 0);
		firstRule=prefs.getInt("rule1_"+Integer.toString(localId), -1);
		secondRule=prefs.getInt("rule2_"+Integer.toString(localId), -1);
		thirdRule=prefs.getInt("rule3_"+Integer.toString(localId), -1);
		stateValues.put("rule1_"+Integer.toString(localId), firstRule);
		stateValues.put("rule2_"+Integer.toString(localId), secondRule);
		stateValues.put("rule3_"+Integer.toString(localId), thirdRule);
		stateValues.put("rule1_"+Integer.toString(localId)+"_"+GameConfig.userId, firstRule);
		stateValues.put("rule2_"+Integer.toString(localId)+"_"+GameConfig.userId, secondRule);
		stateValues.put("rule3_"+Integer.toString(localId)+"_"+GameConfig.userId, thirdRule);
	}


	/**
	 * The editor is written to here but not committed.
	 */
	@Override
	public void saveProgress(SharedPreferences.Editor prefsEditor) {
		prefsEditor.putBoolean("acdone_"+Integer.toString(localId), unlocked);
		if(unlocked)
			stateValues.put("acdone_"+Integer.toString(localId),1);
		else stateValues.put("acdone_"+Integer.toString(localId),0);
		
		prefsEditor.putInt("rule1_"+Integer.toString(localId), firstRule);
		prefsEditor.putInt("rule2_"+Integer.toString(localId), secondRule);
		prefsEditor.putInt("rule3_"+Integer.toString(localId), thirdRule);
		// The cache gets the same values under both key forms that restoreFromMap reads.
		stateValues.put("rule1_"+Integer.toString(localId), firstRule);
		stateValues.put("rule2_"+Integer.toString(localId), secondRule);
		stateValues.put("rule3_"+Integer.toString(localId), thirdRule);
		stateValues.put("rule1_"+Integer.toString(localId)+"_"+GameConfig.userId, firstRule);
		stateValues.put("rule2_"+Integer.toString(localId)+"_"+GameConfig.userId, secondRule);
		stateValues.put("rule3_"+Integer.toString(localId)+"_"+GameConfig.userId, thirdRule);
	}


	/**
	 * A rule code is 1 for sorted cards (automove) plus 2 for declarations (accusa), so
	 * declarations with sorted cards give 3, and codes run from 0 to 3. Only a finished win counts,
	 * meaning the player's score above the opponent's. Returns true when a new distinct rule is
	 * stored or the third slot is reached.
	 */
	@Override
	public boolean checkGame(Game g) {
		// A game where isLocalNewGame or isLocalMultiplayer is true never counts, and neither does
		// a loss or a draw.
		if(g.isLocalNewGame()) return false;
		if(g.isLocalMultiplayer()) return false;
		if(g.getPlayerScore()>g.getOpponentScore()) {
			int rule=(g.isAutoMove()?1:0);
			if(g.isAccusaEnabled())
				rule+=2;
			// Slots fill in order, and a code equal to any filled slot returns false. Example:
			// slots 0, -1, -1 and a win with isAutoMove and isAccusaEnabled both true give code 3,
			// which is stored in secondRule.
			if(firstRule==-1) {
				firstRule=rule;
				changed=true;
				return true;
			}
			else if(firstRule==rule)
				return false;
			if(secondRule==-1) {
				secondRule=rule;
				changed=true;
				return true;
			}
			else if(secondRule==rule)
				return false;
			// When already unlocked, an empty third slot still returns true but stores nothing.
			// Three filled slots that all differ from the code fall through to false.
			if(thirdRule==-1) {
				if(!unlocked) {
					thirdRule=rule;
					unlocked=true;
					changed=true;
				}
				return true;
			}
		}
		return false;
	}

}
