/*
 * Stand-in for the Crashlytics kit: it keeps the user identifier.
 */
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    static String sUserIdentifier;

    public static void setUserIdentifier(String identifier) {
        sUserIdentifier = identifier;
        Log.d("CrashlyticsStandIn", "user " + identifier);
    }
}
