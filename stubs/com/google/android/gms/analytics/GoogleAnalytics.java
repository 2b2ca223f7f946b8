// Stand-in for Google Analytics' GoogleAnalytics (com.google.android.gms.analytics): nothing is sent over the network;
// it owns the trackers it made and dispatchLocalHits hands their queued hits on.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private final ArrayList<Tracker> trackers = new ArrayList<>();

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null)
            instance = new GoogleAnalytics();
        return instance;
    }

    public synchronized Tracker newTracker(String trackingId) {
        Tracker t = new Tracker(trackingId);
        trackers.add(t);
        return t;
    }

    /** Sends every tracker's queued hits on. */
    public synchronized void dispatchLocalHits() {
        for (Tracker t : trackers)
            t.dispatch();
    }
}
