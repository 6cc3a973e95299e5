/*
 * Stand-in for a Google Analytics tracker: it keeps its settings.
 */
package com.google.android.gms.analytics;

public class Tracker {

    boolean mAdvertisingIdCollection;
    boolean mExceptionReporting;

    public void enableAdvertisingIdCollection(boolean enabled) {
        mAdvertisingIdCollection = enabled;
    }

    public void enableExceptionReporting(boolean enabled) {
        mExceptionReporting = enabled;
    }
}
