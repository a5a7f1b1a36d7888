/*
 * Reports screen views and events to Google Analytics through the app tracker, which each call
 * fetches by casting the activity's Application to LianaApp.
 */
package io.elteren.liana.service;

import android.app.Activity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import io.elteren.liana.LianaApp;

public class Analytics {

    public void sendTracking(String name, Activity activity) {
        Tracker t = ((LianaApp) activity.getApplication()).getTracker(LianaApp.TrackerName.APP_TRACKER);
        t.setScreenName(name);
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    public void sendEvent(String action, String label, Activity activity) {
        Tracker t = ((LianaApp) activity.getApplication()).getTracker(LianaApp.TrackerName.APP_TRACKER);
        // The label argument is sent as the event category.
        t.send(new HitBuilders.EventBuilder().setCategory(label).setAction(action).build());
    }

}
