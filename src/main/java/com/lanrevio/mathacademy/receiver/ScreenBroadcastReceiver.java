package com.lanrevio.mathacademy.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in the manifest for the user-present broadcast (screen unlocked). It passes the event
 * on to the app's activities as SCREEN_UNLOCK_RECEIVER.
 */
public class ScreenBroadcastReceiver extends BroadcastReceiver {

    public static final String SCREEN_UNLOCK_RECEIVER = "com.lanrevio.mathacademy.SCREEN_UNLOCK";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
            Intent unlockIntent = new Intent(SCREEN_UNLOCK_RECEIVER);
            unlockIntent.setPackage(context.getPackageName());
            context.sendBroadcast(unlockIntent);
        }
    }
}
