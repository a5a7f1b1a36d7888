// Stands in for Google Analytics: trackers record every hit they send in memory (hits, readable by tests).
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class GoogleAnalytics {
    /** Every hit sent by any tracker, in order; keys as in the measurement protocol (&t, &tid, &cd, &ec, &ea). */
    public static final List<Map<String, String>> hits = Collections.synchronizedList(new ArrayList<>());

    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) instance = new GoogleAnalytics();
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
