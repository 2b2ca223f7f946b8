// Stand-in for Google Play Games' Achievement: reports the id, type, state and steps it was given.
package com.google.android.gms.games.achievement;

public class Achievement {

    public static final int STATE_UNLOCKED = 0;
    public static final int STATE_REVEALED = 1;
    public static final int TYPE_STANDARD = 0;
    public static final int TYPE_INCREMENTAL = 1;

    private final String id;
    private final int type, state, currentSteps, totalSteps;

    /**
     * The library's Achievement is an interface that the service fills in; this stub takes every
     * value through this constructor.
     */
    public Achievement(String id, int type, int state, int currentSteps, int totalSteps) {
        this.id = id;
        this.type = type;
        this.state = state;
        this.currentSteps = currentSteps;
        this.totalSteps = totalSteps;
    }

    public String getAchievementId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public int getState() {
        return state;
    }

    public int getCurrentSteps() {
        return currentSteps;
    }

    public int getTotalSteps() {
        return totalSteps;
    }
}
