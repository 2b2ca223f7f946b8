// Stand-in for Google Play Games' AchievementBuffer: the achievements a load returned, by index.
package com.google.android.gms.games.achievement;

import java.util.ArrayList;
import java.util.List;

public class AchievementBuffer {

    private List<Achievement> items;

    public AchievementBuffer(List<Achievement> items) {
        this.items = new ArrayList<>(items);
    }

    public int getCount() {
        return items.size();
    }

    public Achievement get(int index) {
        return items.get(index);
    }

    /** Frees the buffer; it is empty afterwards. */
    public void release() {
        items = new ArrayList<>();
    }
}
