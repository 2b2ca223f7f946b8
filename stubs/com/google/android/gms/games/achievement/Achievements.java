// Stand-in for Google Play Games' Achievements API (Games.Achievements): no server; it holds the player's
// achievements as they were put in, answers load with them at once, applies unlock and increment to them,
// and keeps each unlock and the steps pushed per id, in order.
package com.google.android.gms.games.achievement;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Achievements {

    /**
     * The real result also has getStatus and release, while this one has only the buffer.
     */
    public interface LoadAchievementsResult {
        AchievementBuffer getAchievements();
    }

    private final Map<String, Achievement> achievements = new LinkedHashMap<>();
    public final List<String> unlocked = new ArrayList<>();
    public final Map<String, Integer> steps = new LinkedHashMap<>();

    /** Puts an achievement (as the service holds it for the player) in, replacing one with its id. */
    public synchronized void put(Achievement a) {
        achievements.put(a.getAchievementId(), a);
    }

    /**
     * forceReload and the client are ignored, and the answer comes at once from memory, while the
     * real load may go to the server.
     */
    public synchronized PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload) {
        final AchievementBuffer buffer = new AchievementBuffer(new ArrayList<>(achievements.values()));
        return new PendingResult<LoadAchievementsResult>(() -> buffer);
    }

    public synchronized void unlock(GoogleApiClient client, String id) {
        if (!unlocked.contains(id))
            unlocked.add(id);
        Achievement a = achievements.get(id);
        if (a != null)
            put(new Achievement(id, a.getType(), Achievement.STATE_UNLOCKED, a.getTotalSteps(), a.getTotalSteps()));
    }

    public synchronized void increment(GoogleApiClient client, String id, int numSteps) {
        steps.merge(id, numSteps, Integer::sum);
        Achievement a = achievements.get(id);
        if (a == null)
            return;
        int now = Math.min(a.getTotalSteps(), a.getCurrentSteps() + numSteps);
        put(new Achievement(id, a.getType(), now >= a.getTotalSteps() ? Achievement.STATE_UNLOCKED : a.getState(), now,
                a.getTotalSteps()));
    }
}
