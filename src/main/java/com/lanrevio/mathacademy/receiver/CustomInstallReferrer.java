/*
 * Forwards each received broadcast to two receivers in turn, Google Analytics campaign tracking
 * first and then AdWords conversion tracking.
 */
package com.lanrevio.mathacademy.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.ads.conversiontracking.InstallReceiver;
import com.google.android.gms.analytics.CampaignTrackingReceiver;

public class CustomInstallReferrer extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        /* Google Analytics campaign referrer */
        CampaignTrackingReceiver campaignTrackingReceiver = new CampaignTrackingReceiver();
        // Both get the same context and intent. If this call throws, the second receiver is never
        // reached.
        campaignTrackingReceiver.onReceive(context, intent);
        /* Google AdWords conversion referrer */
        InstallReceiver installReceiver = new InstallReceiver();
        installReceiver.onReceive(context, intent);

    }
}
