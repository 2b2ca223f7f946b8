/*
 * Creates analytics trackers lazily, one per enum name, and keeps each for the application's
 * lifetime.
 */
package net.drkappa.game.jaldavan;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.EnumMap;

/** The application: owns the analytics trackers, one per name. */
public class JaldavanApp extends Application {

    public enum TrackerName {
        APP_TRACKER
    }

    private final EnumMap<TrackerName, Tracker> trackers = new EnumMap<>(TrackerName.class);

    /**
     * synchronized, so two threads asking at once get the same tracker instead of creating two.
     */
    public synchronized Tracker getTracker(TrackerName name) {
        Tracker t = trackers.get(name);
        if (t == null) {
            // The tracker is created under the enum constant's name.
            t = GoogleAnalytics.getInstance(this).newTracker(name.name());
            trackers.put(name, t);
        }
        return t;
    }
}
