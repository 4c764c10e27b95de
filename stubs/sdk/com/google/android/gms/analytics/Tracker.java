// Stand-in for Google Play services analytics (not served): keeps every hit sent, in this process, instead of sending it.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private static final List<Map<String, String>> hits =
            Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /** Keeps a copy of the hit with the tracking id ("&tid") and the current screen name ("&cd"). */
    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        hit.put("&tid", trackingId);
        if (screenName != null) {
            hit.put("&cd", screenName);
        }
        // The real tracker dispatches hits to Google Analytics; here they only go into this
        // in-process list.
        hits.add(hit);
    }

    /** Every hit sent by any tracker so far, oldest first (the live list). */
    public static List<Map<String, String>> getHits() {
        return hits;
    }
}
