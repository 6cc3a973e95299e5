/*
 * Stand-in for the AdWords conversion tracking install receiver: it keeps the referrer.
 */
package com.google.ads.conversiontracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class InstallReceiver extends BroadcastReceiver {

    static String sReferrer;

    @Override
    public void onReceive(Context context, Intent intent) {
        sReferrer = intent.getStringExtra("referrer");
        Log.d(AdWordsConversionReporter.TAG, "install referrer " + sReferrer);
    }
}
