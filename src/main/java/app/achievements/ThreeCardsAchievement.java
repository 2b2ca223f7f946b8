/*
 * Checks whether the human hand, once it holds exactly ten cards outside a fresh local game, has
 * ranks 0, 1 and 2 of at least two of the four suits, and unlocks the achievement the first time
 * it does.
 */
package app.achievements;

import app.jaldavan.game.Game;
import app.jaldavan.game.board.Board;

public class ThreeCardsAchievement extends AchievementBase {

	public ThreeCardsAchievement() {
		super();
		localId = 1007;
		rank = "3cards";
		points = 30;
		title = "Dominatore";
		englishTitle = "Dominator";
		description = "Asso, due e tre di due semi diversi insieme nella stessa mano.\nValore: +30 punti!";
		englishDescription = "Have ace, two and three of two different suits in your hand at the same time.\nValue: +30 points!";
		type = 0;
		googleId = "CgkIw-jv7aoeEAIQDg";
	}
	
	@Override
	public boolean checkGame(Game g) {
		Board b = g.getHumanHand();
		if(b == null) return false;
		
		if(g.isLocalNewGame()) return false;
		
		if(b.size() != 10) return false;
		
		int fullSuits = 0;
		
		// Count the suits for which the hand holds ranks 0, 1 and 2
		for(int i = 0; i < 4; i++) {
			boolean hasAce = false;
			boolean hasThree = false;
			boolean hasTwo = false;
			for(int j = 0; j < b.size(); j++) {
				if(b.get(j).getSuit() == i) {
				
					if(b.get(j).getRank() == 0) hasAce = true;
					if(b.get(j).getRank() == 2) hasThree = true;
					if(b.get(j).getRank() == 1) hasTwo = true;
				
				}
			}
			
			// A suit counts only when all three ranks are present, in any order; e.g. ranks 0 and
			// 2 of suit 0 plus 0, 1, 2 of suit 3 give fullSuits 1, so the check fails.
			if(hasAce && hasThree && hasTwo) fullSuits++;
		}
		
		if(fullSuits < 2) return false;

		// True comes back on every qualifying hand, but changed is raised only when the
		// achievement first unlocks.
		if(!unlocked) {
			unlocked = true;
			changed = true;
		}
		
		return true;
	}

}
