package app.achievements;

import android.content.SharedPreferences;

import app.jaldavan.game.Game;
import app.jaldavan.game.GameConfig;
import app.jaldavan.game.state.StateSnapshot;

import com.google.android.gms.games.achievement.Achievement;

import java.util.ArrayList;
import java.util.Map;

/**
 * Records up to three distinct rule codes from won games. Each slot holds -1 while it is empty.
 */
public class ThreeRulesAchievement extends AchievementBase {
	public int firstRule;
	public int secondRule;
	public int thirdRule;
	

	public ThreeRulesAchievement() {
		super();
		id=1001;
		key="tie";
		points=25;
		title="Smanettone";
		subtitle="Geek";
		descriptionIt="Vinci 3 partite usando regole diverse tra classico, carte disordinate, accusa e accusa con carte disordinate.\nValore: +25 punti!";
		descriptionEn="Win 3 games using different rules between classic, unsorted cards, declarations and declarations with unsorted cards.\nValue: +25 points!";
		steps=2;

		achievementId="ACHIEVEMENT_ID";
	}
	
	
	/**
	 * Returns -1 when the achievement is unlocked or its reported steps already cover the filled
	 * local slots. For example, two filled slots and one reported step leave 1.
	 */
	@Override
	public int stepsRemaining(Achievement ach) {
		if(ach.getState()==Achievement.STATE_UNLOCKED)
			return -1;
		int msc=ach.getCurrentSteps();
		int c=0;
		if(firstRule!=-1) c+=1;
		if(secondRule!=-1) c+=1;
		if(thirdRule!=-1) c+=1;
		if(msc>=c) return -1;
		return (c-msc);
	}


	/**
	 * Clears both the plain and the per-user cache keys to -1, because restoreRules lets the
	 * per-user key override the plain one.
	 */
	@Override
	public void resetStoredRules(SharedPreferences.Editor prefsEditor) {
		prefsEditor.putBoolean("acdone_"+Integer.toString(id), false);
		cache.put("acdone_"+Integer.toString(id), 0);
		prefsEditor.putInt("rule1_"+Integer.toString(id), -1);
		prefsEditor.putInt("rule2_"+Integer.toString(id), -1);
		prefsEditor.putInt("rule3_"+Integer.toString(id), -1);
		cache.put("rule1_"+Integer.toString(id), -1);
		cache.put("rule2_"+Integer.toString(id), -1);
		cache.put("rule3_"+Integer.toString(id), -1);
		cache.put("rule1_"+Integer.toString(id)+"_"+GameConfig.userId, -1);
		cache.put("rule2_"+Integer.toString(id)+"_"+GameConfig.userId, -1);
		cache.put("rule3_"+Integer.toString(id)+"_"+GameConfig.userId, -1);
	}

	/**
	 * Per-user keys override plain keys. Values under other users' suffixed keys are then added as
	 * extra distinct rules, so wins stored under another user still count toward the three.
	 */
	@Override
	public void restoreRules(StateSnapshot loadedState) {
		super.restoreRules(loadedState);
		// A completed achievement gets the placeholder codes 0, 1 and 2 rather than the stored
		// ones, so every slot reads as filled.
		if(done) {
			firstRule=0;
			secondRule=1;
			thirdRule=2;
			return;
		}
		Map<String, Object> vars=loadedState.getValues();
		if(vars.containsKey("rule1_"+Integer.toString(id)))
			firstRule=(int)vars.get("rule1_"+Integer.toString(id));
		if(vars.containsKey("rule1_"+Integer.toString(id)+"_"+GameConfig.userId))
			firstRule=(int)vars.get("rule1_"+Integer.toString(id)+"_"+GameConfig.userId);
		if(vars.containsKey("rule2_"+Integer.toString(id)))
			secondRule=(int)vars.get("rule2_"+Integer.toString(id));
		if(vars.containsKey("rule2_"+Integer.toString(id)+"_"+GameConfig.userId))
			secondRule=(int)vars.get("rule2_"+Integer.toString(id)+"_"+GameConfig.userId);
		if(vars.containsKey("rule3_"+Integer.toString(id)))
			thirdRule=(int)vars.get("rule3_"+Integer.toString(id));
		if(vars.containsKey("rule3_"+Integer.toString(id)+"_"+GameConfig.userId))
			thirdRule=(int)vars.get("rule3_"+Integer.toString(id)+"_"+GameConfig.userId);
		ArrayList<Object> rule1=new ArrayList<Object>();
		ArrayList<Object> rule2=new ArrayList<Object>();
		ArrayList<Object> rule3=new ArrayList<Object>();
		for(String vkey: vars.keySet()) {
			if(vkey.contains("rule1_"+Integer.toString(id)+"_") && !vkey.equalsIgnoreCase("rule1_"+Integer.toString(id)+"_"+GameConfig.userId))
				rule1.add(vars.get(vkey));
			if(vkey.contains("rule2_"+Integer.toString(id)+"_") && !vkey.equalsIgnoreCase("rule2_"+Integer.toString(id)+"_"+GameConfig.userId))
				rule2.add(vars.get(vkey));
			if(vkey.contains("rule3_"+Integer.toString(id)+"_") && !vkey.equalsIgnoreCase("rule3_"+Integer.toString(id)+"_"+GameConfig.userId))
				rule3.add(vars.get(vkey));
		}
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
		// Three filled slots of its own complete the achievement before other users' values are
		// looked at.
		if(validRules.size()>=3) {
			firstRule=validRules.get(0);
			secondRule=validRules.get(1);
			thirdRule=validRules.get(2);
			done=true;
			cache.put("acdone_"+Integer.toString(id), 1);
			return;
		}
		// A value joins the list only if it is not already there, so a rule seen under several
		// users counts once. Entries of -1 are empty slots and are skipped.
		for(int k=0; k<rule1.size(); k++) {
			int rnk=(int)rule1.get(k);
			if(rnk==-1) continue;
			boolean fullValidRule=false;
			for(int jk=0; jk<validRules.size(); jk++) {
				if(validRules.get(jk)==rnk)
					fullValidRule=true;
			}
			if(!fullValidRule) {
				validRules.add(new Integer(rnk));
			}
		}
		for(int k=0; k<rule2.size(); k++) {
			int rnk=(int)rule2.get(k);
			if(rnk==-1) continue;
			boolean fullValidRule=false;
			for(int jk=0; jk<validRules.size(); jk++) {
				if(validRules.get(jk)==rnk)
					fullValidRule=true;
			}
			if(!fullValidRule) {
				validRules.add(new Integer(rnk));
			}
		}
		for(int k=0; k<rule3.size(); k++) {
			int rnk=(int)rule3.get(k);
			if(rnk==-1) continue;
			boolean fullValidRule=false;
			for(int jk=0; jk<validRules.size(); jk++) {
				if(validRules.get(jk)==rnk)
					fullValidRule=true;
			}
			if(!fullValidRule) {
				validRules.add(new Integer(rnk));
			}
		}
		if(validRules.size()>=3) {
			firstRule=validRules.get(0);
			secondRule=validRules.get(1);
			thirdRule=validRules.get(2);
			done=true;
			cache.put("acdone_"+Integer.toString(id), 1);
			return;
		}
		//Reset hidden rules;
		firstRule=-1;
		secondRule=-1;
		thirdRule=-1;
		// Fewer than three distinct rules remain at this point, so at most the first two slots are
		// refilled and the rest stay -1.
		for(int i=0; i<validRules.size(); i++) {
			if(i==0)
				firstRule=validRules.get(0);
			if(i==1)
				secondRule=validRules.get(1);
			if(i==2)
				thirdRule=validRules.get(2);
		}
	}
	

	@Override
	public void loadRules(SharedPreferences prefsEditor) {
		done=prefsEditor.getBoolean("acdone_"+Integer.toString(id), false);
		if(done)
			cache.put("acdone_"+Integer.toString(id), 1);
		else
			cache.put("acdone_"+Integer.toString(id), 0);
		// -1 is the default for a missing key and marks an empty slot throughout this class.
		firstRule=prefsEditor.getInt("rule1_"+Integer.toString(id), -1);
		secondRule=prefsEditor.getInt("rule2_"+Integer.toString(id), -1);
		thirdRule=prefsEditor.getInt("rule3_"+Integer.toString(id), -1);
		cache.put("rule1_"+Integer.toString(id), firstRule);
		cache.put("rule2_"+Integer.toString(id), secondRule);
		cache.put("rule3_"+Integer.toString(id), thirdRule);
		cache.put("rule1_"+Integer.toString(id)+"_"+GameConfig.userId, firstRule);
		cache.put("rule2_"+Integer.toString(id)+"_"+GameConfig.userId, secondRule);
		cache.put("rule3_"+Integer.toString(id)+"_"+GameConfig.userId, thirdRule);
	}


	@Override
	public void saveRules(SharedPreferences.Editor prefsEditor) {
		prefsEditor.putBoolean("acdone_"+Integer.toString(id), done);
		if(done)
			cache.put("acdone_"+Integer.toString(id),1);
		else cache.put("acdone_"+Integer.toString(id),0);
		
		prefsEditor.putInt("rule1_"+Integer.toString(id), firstRule);
		prefsEditor.putInt("rule2_"+Integer.toString(id), secondRule);
		prefsEditor.putInt("rule3_"+Integer.toString(id), thirdRule);
		// The cache gets the same values under both key forms that restoreRules reads.
		cache.put("rule1_"+Integer.toString(id), firstRule);
		cache.put("rule2_"+Integer.toString(id), secondRule);
		cache.put("rule3_"+Integer.toString(id), thirdRule);
		cache.put("rule1_"+Integer.toString(id)+"_"+GameConfig.userId, firstRule);
		cache.put("rule2_"+Integer.toString(id)+"_"+GameConfig.userId, secondRule);
		cache.put("rule3_"+Integer.toString(id)+"_"+GameConfig.userId, thirdRule);
	}


	/**
	 * A rule code is 1 for the dealer seat plus 2 for a penalty game, so a penalty game from the
	 * dealer seat gives 3, and codes run from 0 to 3. Only a finished win counts, meaning pointsA
	 * above matchStep. Returns true when a new distinct rule is stored or the third slot is
	 * reached.
	 */
	@Override
	public boolean claimRule(Game r) {
		if(r.isLocalNewGame()) return false;
		if(r.isAwaitingMove()) return false;
		if(r.getPointsA()>r.getMatchStep()) {
			int rule=(r.isDealerSeat()?1:0);
			if(r.isPenalty())
				rule+=2;
			// A rule equal to an earlier slot returns false before later slots are checked, so the
			// three slots always hold different codes.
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
			if(thirdRule==-1) {
				// Once done is set, the third slot is left unchanged, but the call still reports
				// true.
				if(!done) {
					thirdRule=rule;
					done=true;
					changed=true;
				}
				return true;
			}
		}
		return false;
	}

}
