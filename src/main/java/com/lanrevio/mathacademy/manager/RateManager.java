package com.lanrevio.mathacademy.manager;

import com.lanrevio.mathacademy.AppController;
import com.lanrevio.mathacademy.common.profile.ProfileManager;
import com.lanrevio.mathacademy.utils.AppUtils;

/**
 * Manager for rate application
 */

public class RateManager {
    private static final String PREF_HAVE_ALREADY_RATE = "have_already_rate";
    private static final String PREF_LATER_RATE_TIMESTAMP = "later_timestamp_rate";
    private static final String PREF_NO_WANT_RATE = "not_want_rate";
    // number of second to wait 1 hour
    private static final long DELAY_CAN_RATE_IN_SECOND = 3600;

    /**
     * Determine whether the display of the rate dialog popup is possible
     */
    public static boolean canDisplayRateDialog(final int packNumber) {
        boolean canDisplay = false;
        // Once the app is rated or declined, the popup is never shown again.
        if (AppController.prefsApp.getBoolean(PREF_HAVE_ALREADY_RATE, false) == false && AppController.prefsApp.getBoolean(PREF_NO_WANT_RATE, false) == false) {
            long laterTimestampOfRate = AppController.prefsApp.getLong(PREF_LATER_RATE_TIMESTAMP, -1);
            // packNumber must be above 1. With no "later" timestamp (-1), the delay check always
            // passes, since -1 + 3600 seconds is long past.
            if (laterTimestampOfRate != -1 || packNumber > 1) {
                long currentTimestamp = AppUtils.getCurrentTimestampMillis() / 1000;
                // After "later", the popup waits an hour: a timestamp of 1000 s allows it from
                // 4600 s.
                if (currentTimestamp >= laterTimestampOfRate + DELAY_CAN_RATE_IN_SECOND && packNumber > 1) {
                    canDisplay = true;
                }
            }
        }
        return canDisplay;
    }

    /**
     * Determine that the application is rated
     */
    public static void setRateApp() {
        // Credits the rating reward each time this is called, before marking the app as rated.
        PlayerManager.creditIndication(ProfileManager.getRewardedIndicationsRatePopup());
        AppController.editorApp.putBoolean(PREF_HAVE_ALREADY_RATE, true).commit();
    }

    /**
     * Determine the time to display the next rate dialog
     */
    public static void setLaterRateTimestamp() {
        // Stored in seconds to match the comparison in canDisplayRateDialog.
        AppController.editorApp.putLong(PREF_LATER_RATE_TIMESTAMP, AppUtils.getCurrentTimestampMillis() / 1000).commit();
    }

    /**
     * Determines if the user does not want to give notice
     */
    public static void setNoWantRate() {
        AppController.editorApp.putBoolean(PREF_NO_WANT_RATE, true).commit();
    }
}
