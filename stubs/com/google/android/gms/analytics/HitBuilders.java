// Stand-in for Google Analytics' HitBuilders: builds a hit's parameter map under the Measurement Protocol keys.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static final String HIT_TYPE = "&t", CATEGORY = "&ec", ACTION = "&ea", LABEL = "&el",
            SCREEN_NAME = "&cd", SESSION_CONTROL = "&sc";

    /**
     * The library's event builder also offers setValue and custom dimensions; this stub sets only
     * category, action and label.
     */
    public static class EventBuilder {
        private final Map<String, String> map = new HashMap<>();

        public EventBuilder() {
            map.put(HIT_TYPE, "event");
        }

        public EventBuilder setCategory(String category) {
            map.put(CATEGORY, category);
            return this;
        }

        public EventBuilder setAction(String action) {
            map.put(ACTION, action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            map.put(LABEL, label);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(map);
        }
    }

    public static class ScreenViewBuilder {
        private final Map<String, String> map = new HashMap<>();

        public ScreenViewBuilder() {
            map.put(HIT_TYPE, "screenview");
        }

        public ScreenViewBuilder setNewSession() {
            map.put(SESSION_CONTROL, "start");
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(map);
        }
    }
}
