/*
 * Stand-in for Google Analytics' install campaign receiver: it keeps the referrer.
 */
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class CampaignTrackingReceiver extends BroadcastReceiver {

    static String sReferrer;

    @Override
    public void onReceive(Context context, Intent intent) {
        sReferrer = intent.getStringExtra("referrer");
        Log.d(GoogleAnalytics.TAG, "campaign referrer " + sReferrer);
    }
}
