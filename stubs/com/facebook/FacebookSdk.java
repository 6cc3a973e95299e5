/*
 * Stand-in for the Facebook SDK (com.facebook), whose login and share need Facebook's servers.
 * Its classes sign in locally, keep what is shared, and report through the app's callbacks,
 * posted to the main looper.
 */
package com.facebook;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class FacebookSdk {

    public static final String TAG = "FacebookStandIn";

    public static void sdkInitialize(Context context) {
        Log.d(TAG, "sdkInitialize");
    }

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
