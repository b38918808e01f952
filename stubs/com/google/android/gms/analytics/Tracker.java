// Stand-in for Google Analytics, which is not served here: sent hits wait in the tracker's queue,
// with the screen name, until GoogleAnalytics dispatches them.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    final String trackingId;
    private final List<Map<String, String>> queue = new ArrayList<>();
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public synchronized void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /**
     * send only queues the hit here; the SDK also dispatches queued hits itself in the background.
     */
    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        if (screenName != null) {
            hit.put("&cd", screenName);
        }
        queue.add(hit);
    }

    synchronized List<Map<String, String>> takeQueuedHits() {
        List<Map<String, String>> hits = new ArrayList<>(queue);
        queue.clear();
        return hits;
    }
}
