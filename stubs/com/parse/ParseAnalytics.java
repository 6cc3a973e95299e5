/*
 * Stand-in for the Parse SDK's analytics: records the app opening.
 */
package com.parse;

import android.content.Intent;
import android.util.Log;

public class ParseAnalytics {

    public static void trackAppOpenedInBackground(Intent intent) {
        Log.d(Parse.TAG, "trackAppOpened " + (intent == null ? null : intent.getAction()));
    }
}
