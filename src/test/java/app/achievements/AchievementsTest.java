/*
 * Runs the real game through a Robolectric activity and checks achievements end to end: wins and
 * hands trigger the right ones, progress survives save and load, snapshots merge other players'
 * counts, and submit sends the service only what it lacks. All tests share the Achievements
 * singleton and the static record of sent unlocks and steps, so clearStatics wipes both, and the
 * player id, before and after each test. Game results are driven through finish and hand, which
 * set up the game state and call award with the matching check type.
 */
package app.achievements;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.util.*;

import app.jaldavan.game.*;
import app.jaldavan.game.snapshot.StateSnapshot;
import playgames.helper.ApiClient;

import static app.jaldavan.game.TableDriver.*;
import static org.junit.Assert.*;

/** Achievements counted from the game's finished games and hands, saved, restored and pushed. */
@RunWith(RobolectricTestRunner.class)
public class AchievementsTest {

    /**
     * The indexes follow the add order in Achievements' constructor; a reorder there breaks these
     * casts.
     */
    final Achievements all = Achievements.getInstance();
    final ThreeRulesAchievement rules = (ThreeRulesAchievement) all.get(0);
    final ThreeCardsAchievement cards = (ThreeCardsAchievement) all.get(1);
    final Win10Games win10 = (Win10Games) all.get(2);
    final Win100Games win100 = (Win100Games) all.get(3);

    static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Before
    @After
    public void clearStatics() {
        GameConfig.userId = "";
        // Loading from an empty preferences file puts every achievement back to its default state.
        all.load(prefs("none"));
        all.reset();
        // These record the unlocks and increments that submit sends; clearing them keeps each
        // test's assertions to its own calls.
        Games.Achievements.unlocked.clear();
        Games.Achievements.steps.clear();
    }

    /** The game ends at a - b; the game-end check (type 2) runs as at the end panel. */
    void finish(Game g, int a, int b) {
        // The scores alone decide the winner: 21 against 12 is a win for the human.
        g.playerScore = a;
        g.opponentScore = b;
        all.award(g, 2);
    }

    /** Puts the game cards with these codes in the human hand; the deal check (type 0) runs. */
    void hand(Game g, String... codes) {
        // Player 0 is the human; the hand list is refilled in place with the deck's own card
        // objects, found by code.
        ArrayList<Card> hand = g.players.get(0).board.cards;
        hand.clear();
        for (String code : codes)
            hand.add(find(g.deckCards, code));
        all.award(g, 0);
    }

    @Test
    public void gamesAndHandsCountSaveAndLoad() {
        // Starts the activity and waits for the first deal: both players exist and the human holds
        // ten cards.
        Game g = launchActivity().get().game;
        runUntil(() -> g.players.size() >= 2 && g.players.get(0).board.size() >= 10);
        assertEquals(10, g.players.get(0).board.size());

        // A won single-player game (difficulty 1, sorted hand, no declarations): rule 1
        finish(g, 21, 12);
        assertEquals(1, win10.gamesWon);
        assertEquals(1, win100.gamesWon);
        assertEquals(1, rules.firstRule);
        assertTrue(rules.changed);
        // A lost game, a local multiplayer game and a game at difficulty 0 count nothing
        finish(g, 12, 21);
        g.gameMode = 0;
        finish(g, 21, 5);
        // gameMode back to -1 and difficulty back to 1, so the later wins count again.
        g.gameMode = -1;
        g.getSettings().difficulty = 0;
        finish(g, 21, 5);
        g.getSettings().difficulty = 1;
        assertEquals(1, win10.gamesWon);
        // Nine more wins: Win10 is earned; the same rule again fills no new slot
        for (int i = 0; i < 9; i++)
            finish(g, 21, 20);
        assertTrue(win10.unlocked && win10.changed);
        assertFalse(win100.unlocked);
        // The second rule slot stays at -1, unfilled, because every win so far used rule 1.
        assertEquals(-1, rules.secondRule);
        // Other rules: declarations (3), then unsorted without declarations (0) completes ThreeRules
        g.accusaEnabled = true;
        finish(g, 21, 20);
        // The chained assignment turns off both declarations and autoMove for the next win.
        g.accusaEnabled = g.autoMove = false;
        finish(g, 21, 20);
        assertEquals(3, rules.secondRule);
        assertEquals(0, rules.thirdRule);
        assertTrue(rules.unlocked);

        // ThreeCards: ace, two and three of one suit only, or of two suits in a hand of 9, are not enough
        hand(g, "c0", "c1", "c2", "q0", "q1", "f5", "f6", "p7", "p8", "p9");
        hand(g, "c0", "c1", "c2", "q0", "q1", "q2", "f6", "p7", "p8");
        assertFalse(cards.unlocked);
        // The same two full suits in a full hand of ten earn it.
        hand(g, "c0", "c1", "c2", "q0", "q1", "q2", "f6", "p7", "p8", "p9");
        assertTrue(cards.unlocked && cards.changed);

        // Saved to "achi" and loaded back after the memory is cleared
        all.save(prefs("achi"));
        // Loading the empty file first clears memory, so the values checked next can only come
        // from "achi".
        all.load(prefs("none"));
        assertEquals(0, win10.gamesWon);
        all.load(prefs("achi"));
        // 12 wins: 1 + 9 from the rule-1 games, plus the two games that added rules 3 and 0.
        assertEquals(12, win10.gamesWon);
        assertTrue(win10.unlocked && cards.unlocked && rules.unlocked);
        assertEquals(12, win100.gamesWon);
        assertArrayEquals(new int[] {1, 3, 0}, new int[] {rules.firstRule, rules.secondRule, rules.thirdRule});

        // Reset: no win comes back from a snapshot of the state or from the preferences
        SharedPreferences.Editor reset = prefs("achi").edit();
        win10.resetProgress(reset);
        // commit writes synchronously, so loadProgress below reads the cleared value.
        reset.commit();
        // The snapshot is taken from the already reset stateValues, so the restore finds no wins
        // to add back.
        win10.restoreFromMap(new StateSnapshot(win10.stateValues));
        assertEquals(0, win10.gamesWon);
        win10.loadProgress(prefs("achi"));
        assertEquals(0, win10.gamesWonByPlayer);
    }

    @Test
    public void restoreAddsOtherPlayersAndStepsArePushed() {
        // The player id decides which "_<id>" keys are this player's own, here the ones ending in
        // "_me".
        GameConfig.userId = "me";
        Map<String, Integer> saved = new HashMap<>();
        saved.put("games_1008", 1);
        saved.put("games_1008_me", 4);
        saved.put("games_1008_other", 3);
        saved.put("games_1008_third", 2);
        saved.put("rule1_1001_me", 1);
        saved.put("rule2_1001_me", -1);
        saved.put("rule1_1001_other", 1);   // the same rule under another id counts once
        saved.put("rule2_1001_other", 3);
        StateSnapshot snapshot = new StateSnapshot(saved);
        win10.restoreFromMap(snapshot);
        rules.restoreFromMap(snapshot);
        // Own count 4 comes from "games_1008_me"; the total 9 is 4 + 3 + 2 over the three ids, and
        // the key with no id is not added.
        assertEquals(4, win10.gamesWonByPlayer);
        assertEquals(9, win10.gamesWon);
        assertFalse(win10.unlocked);
        // Rules merged over ids: rule 1 is 1 (the same value twice counts once), rule 2 is 3 from
        // "other" since -1 is empty, and rule 3 stays -1.
        assertArrayEquals(new int[] {1, 3, -1}, new int[] {rules.firstRule, rules.secondRule, rules.thirdRule});
        assertFalse(rules.unlocked);
        // A third distinct rule under yet another id completes it
        saved.put("rule3_1001_third", 0);
        rules.restoreFromMap(new StateSnapshot(saved));
        assertTrue(rules.unlocked);

        // The service is behind: Win10 at 6 of 10, Win100 at 9 of 100 (not behind), ThreeCards locked
        cards.unlocked = true;
        Games.Achievements.put(new Achievement(win10.googleId, Achievement.TYPE_INCREMENTAL, Achievement.STATE_REVEALED, 6, 10));
        Games.Achievements.put(new Achievement(win100.googleId, Achievement.TYPE_INCREMENTAL, Achievement.STATE_REVEALED, 9, 100));
        Games.Achievements.put(new Achievement(cards.googleId, Achievement.TYPE_STANDARD, Achievement.STATE_REVEALED, 0, 0));
        // The local 9 equals the service's 9, so Win100 needs no step.
        win100.gamesWon = 9;
        // submit needs a non-null client; it is reset in finally, so other tests see none.
        Globals.get().apiClient = new ApiClient();
        try {
            all.submit();
        } finally {
            Globals.get().apiClient = null;
        }
        // 9 local wins less 6 on the service gives 3 steps; the assertions rely on the callback
        // having run by the time submit returns.
        assertEquals(Integer.valueOf(3), Games.Achievements.steps.get(win10.googleId));
        assertNull(Games.Achievements.steps.get(win100.googleId));
        assertTrue(Games.Achievements.unlocked.contains(cards.googleId));
        // More local wins than the total: only the steps up to the total
        win10.gamesWon = 12;
        // 12 local wins against 6 of 10 on the service are capped at 10 - 6 = 4 steps, not 6.
        assertEquals(4, win10.stepsRemaining(new Achievement("w", 1, Achievement.STATE_REVEALED, 6, 10)));
        // Already unlocked on the service: -1, nothing to send.
        assertEquals(-1, win10.stepsRemaining(new Achievement("w", 1, Achievement.STATE_UNLOCKED, 10, 10)));
        // Three rules filled locally against 1 of 3 on the service gives 2 steps.
        assertEquals(2, rules.stepsRemaining(new Achievement("r", 1, Achievement.STATE_REVEALED, 1, 3)));
    }
}
