// Stand-in for Google Analytics' Tracker: keeps each hit it was sent (its parameters plus the screen name set at the
// time) in order; hits wait in the queue until GoogleAnalytics.dispatchLocalHits hands them on.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    public final String trackingId;
    /** Every hit sent, in order. */
    public final List<Map<String, String>> hits = new ArrayList<>();
    /** How many of the hits have been dispatched; the rest are queued. */
    public int dispatched = 0;

    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String name) {
        screenName = name;
    }

    /**
     * The hit is only kept in memory, while the real Tracker queues it to be sent to the Analytics
     * servers.
     */
    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        if (screenName != null)
            hit.put(HitBuilders.SCREEN_NAME, screenName);
        synchronized (hits) {
            hits.add(hit);
        }
    }

    void dispatch() {
        synchronized (hits) {
            dispatched = hits.size();
        }
    }
}
