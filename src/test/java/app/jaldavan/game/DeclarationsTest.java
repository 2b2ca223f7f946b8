package app.jaldavan.game;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.ai.strategy.CardStrategy;
import app.engine.ui.TextureElement;
import net.drkappa.game.jaldavan.Jaldavan;
import net.drkappa.game.jaldavan.R;
import net.drkappa.tyche.ui.elements.TCUIBaseText;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 6: with accusa on, the melds of both hands are shown one dialog at a time. */
@RunWith(RobolectricTestRunner.class)
public class DeclarationsTest {

    // Ace-2-3 of c and three 3s without p; three aces without c
    static final List<String> HUMAN = Arrays.asList("c0", "c1", "c2", "q2", "f2", "c5", "q5", "f5", "p5", "q6");
    static final List<String> AI = Arrays.asList("q0", "f0", "p0", "q3", "q4", "f3", "f4", "p3", "p4", "c3");

    Jaldavan activity;
    Game game;

    /** Starts the activity with the given "game" settings and the hands above, the human first. */
    void start(Object... settings) {
        android.content.SharedPreferences.Editor ed = RuntimeEnvironment.getApplication()
                .getSharedPreferences("game", 0).edit().clear().putInt("tressettever", 1000).putBoolean("accusa", true);
        for (int i = 0; i < settings.length; i += 2)
            ed.putInt((String) settings[i], (Integer) settings[i + 1]);
        ed.commit();
        activity = Robolectric.buildActivity(Jaldavan.class).setup().get();
        game = activity.game;
        StringBuilder order = new StringBuilder();
        for (Card c : game.handCards2)
            if (!HUMAN.contains(c.getCode()) && !AI.contains(c.getCode()))
                order.append(c.getCode()).append(',');
        for (int i = 9; i >= 0; i--)
            order.append(AI.get(i)).append(',').append(HUMAN.get(i)).append(',');
        game.card.load(order.toString());
        game.resetCardPositions();
        game.lastStarter = 1;
    }

    /** Runs frames until a meld dialog shows or it is the human's turn. */
    void settle() {
        for (int i = 0; i < 120; i++) {
            frames(500);
            if (game.confirmButtonTask.isVisible()
                    || (game.currentAction instanceof Game.HumanTurnTask && game.currentPlayer == 0 && game.players.size() > 0
                    && !((Game.HumanTurnTask) game.currentAction).waitingForPlay))
                return;
        }
        fail("the game did not wait");
    }

    void frames(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    void touch(float x, float y) {
        float bottom = game.scrollList.getView().position.y - game.viewHeight / 2f;
        float px = x * game.pointerX, py = activity.host.getHeight() - (y - bottom) * game.pointerY;
        View view = activity.findViewById(android.R.id.content);
        long t = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            activity.host.onTouch(view, MotionEvent.obtain(t, t, action, px, py, 0));
    }

    void touchOk() {
        TextureElement ok = game.hand.get(3);
        touch(ok.x + ok.width / 2, ok.y + ok.height / 2);
    }

    String text(int i) {
        return ((TCUIBaseText) game.hand.get(i)).getText();
    }

    String score(int i) {
        return ((TCUIBaseText) game.briscolaSprites.get(i)).getText();
    }

    /** The dialog shows whose meld, which, its points, and its cards (the missing suit marked). */
    void dialog(int who, int what, int cards, int missing) {
        assertTrue(game.confirmButtonTask.isVisible());
        assertEquals(activity.getString(who), text(0));
        assertEquals(activity.getString(what), text(1));
        assertEquals(activity.getString(R.string.game_result_points) + ": 3", text(2));
        assertEquals(cards, game.cancelButtonTask.items.size());
        assertEquals(missing, game.cancelButtonTask.highlighted);
    }

    @Test
    public void meldsOfBothHandsOneDialogAtATime() {
        start();
        settle();
        dialog(R.string.game_result_me, R.string.game_result_neapolitan, 3, -1);
        assertEquals("OK", text(4));
        // a touch on the hand instead of OK: the dialog stays and no card is played
        touch(CardLayout.xs[0], CardLayout.trickYs[0]);
        settle();
        dialog(R.string.game_result_me, R.string.game_result_neapolitan, 3, -1);
        assertTrue(game.trickCards.isEmpty());
        assertEquals(10, game.players.get(0).board.size());

        touchOk();
        settle();
        dialog(R.string.game_result_me, R.string.game_result_bgthree, 4, 3);
        touchOk();
        settle();
        dialog(R.string.game_result_opponent_full, R.string.game_result_bgace, 4, 0);
        touchOk();
        settle();
        assertFalse(game.confirmButtonTask.isVisible());
        // the points of the melds: 3 + 3 for the human, 3 for the other seat
        assertEquals("6", score(3));
        assertEquals("3", score(1));
        // the other seat knows the five cards the human declared, no more (not the missing 3 of p)
        CardStrategy ai = game.players.get(1).getTable();
        for (Card known : game.players.get(0).board.getCards())
            assertEquals(known.getCode(), HUMAN.indexOf(known.getCode()) < 5, ai.containsCard(new app.jaldavan.game.board.Card(known)));
        assertEquals(5, ai.playedCards.size());

        // a multiplayer game: the dialog counts down three seconds and closes by itself
        start("loc_multi", 0, "server_multi", 1, "mul_rules", 1);
        settle();
        dialog(R.string.game_result_me, R.string.game_result_neapolitan, 3, -1);
        assertEquals("OK (3)", text(4));
        frames(1200);
        assertEquals("OK (2)", text(4));
        frames(2500);
        dialog(R.string.game_result_me, R.string.game_result_bgthree, 4, 3);
    }
}
