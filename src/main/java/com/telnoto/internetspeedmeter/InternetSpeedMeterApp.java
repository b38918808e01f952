/*
 * Keeps a static reference to the running Application, starts OneSignal push notifications and
 * sets up AnalyticsTrackerManager when the process starts. getInstance and getContext return that
 * reference, which is null until onCreate has run. sendScreenView and sendEvent both go through
 * getTracker, which asks the manager for the APP tracker on every call.
 */
package com.telnoto.internetspeedmeter;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.telnoto.internetspeedmeter.analytics.AnalyticsTrackerManager;
import com.onesignal.OneSignal;

public class InternetSpeedMeterApp extends Application {
    public static final String TAG = InternetSpeedMeterApp.class.getSimpleName();
    private static InternetSpeedMeterApp instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        //Push Notifications
        OneSignal.startInit(this).init();

        AnalyticsTrackerManager.init(this);
        // The returned tracker is not kept here; getTracker fetches it again each time.
        AnalyticsTrackerManager.getInstance().getTracker(AnalyticsTrackerManager.TrackerId.APP);
    }

    public static synchronized InternetSpeedMeterApp getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public void sendScreenView(String screenName) {
        Tracker t = getTracker();
        t.setScreenName(screenName);
        t.send(new HitBuilders.ScreenViewBuilder().build());
        // Asks the analytics library to send the queued hits now instead of waiting for its
        // periodic dispatch.
        GoogleAnalytics.getInstance(this).dispatchLocalHits();
    }

    public void sendEvent(String category, String action, String label) {
        getTracker().send(new HitBuilders.EventBuilder().setCategory(category).
                setAction(action).setLabel(label).build());
    }

    public synchronized Tracker getTracker() {
        AnalyticsTrackerManager.TrackerId trackerId = AnalyticsTrackerManager.TrackerId.APP;
        return AnalyticsTrackerManager.getInstance().getTracker(trackerId);
    }

}
