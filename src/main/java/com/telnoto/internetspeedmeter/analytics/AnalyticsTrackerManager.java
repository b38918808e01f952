/*
 * Holds one process-wide instance, set by init with a Context. From that instance, getTracker
 * builds a Google Analytics tracker for each TrackerId on first request and caches it in a map.
 * init must run before getInstance, which returns null until then. Calling init again replaces the
 * instance along with its cache.
 */
package com.telnoto.internetspeedmeter.analytics;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates each tracker once through GoogleAnalytics and hands out the same one after.
 */
public class AnalyticsTrackerManager {

    public enum TrackerId {
        APP
    }

    private static final String PROPERTY_ID = "YOUR_TRACKING_ID";
    private static AnalyticsTrackerManager instance;
    private final Context context;
    private final Map<TrackerId, Tracker> trackers = new HashMap<TrackerId, Tracker>();

    private AnalyticsTrackerManager(Context context) {
        this.context = context;
    }

    public static synchronized void init(Context context) {
        instance = new AnalyticsTrackerManager(context);
    }

    public static synchronized AnalyticsTrackerManager getInstance() {
        return instance;
    }

    /**
     * This method is synchronized, so two callers asking for the same id at once get the same
     * Tracker. Every id is built from the one PROPERTY_ID.
     */
    public synchronized Tracker getTracker(TrackerId trackerId) {
        if (!trackers.containsKey(trackerId)) {
            trackers.put(trackerId, GoogleAnalytics.getInstance(context).newTracker(PROPERTY_ID));
        }
        return trackers.get(trackerId);
    }
}
