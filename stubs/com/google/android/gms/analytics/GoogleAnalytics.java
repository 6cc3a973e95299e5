/*
 * Stand-in for Google Analytics (com.google.android.gms.analytics), which these machines cannot
 * reach: it hands out trackers and logs what they are told.
 */
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalytics {

    static final String TAG = "AnalyticsStandIn";
    private static GoogleAnalytics sInstance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    public Tracker newTracker(int configResId) {
        Log.d(TAG, "tracker from resource " + configResId);
        return new Tracker();
    }
}
