package com.lanrevio.mathacademy.manager;

import com.lanrevio.mathacademy.AppController;
import com.lanrevio.mathacademy.common.profile.ProfileManager;

/**
 * Manager for global app
 */

public class AppManager {
    public static final String PREF_VERSION_DATA_INSERTED = "version_data_inserted";
    public static final String PREF_CURRENT_LOCATION = "current_location";
    public static final String PREF_COUNT_REWARDED_SHARE = "count_rewarded_share";

    /**
     * Get the version code of the data in the db
     */
    public static int getVersionDataInDB() {
        // Returns 0 until a data version has been recorded.
        return AppController.prefsApp.getInt(PREF_VERSION_DATA_INSERTED, 0);
    }

    /**
     * Set the version code of the data
     * @param versionDataInDB
     */
    public static void setVersionDataInDB(final int versionDataInDB) {
        AppController.editorApp.putInt(PREF_VERSION_DATA_INSERTED, versionDataInDB).commit();
    }

    public static int getCountRewardedShare() {
        return AppController.prefsApp.getInt(PREF_COUNT_REWARDED_SHARE, 0);
    }

    public static void addRewardedShare() {
        // Adds one per call; canRewardedShare compares this count with the profile threshold.
        AppController.editorApp.putInt(PREF_COUNT_REWARDED_SHARE, getCountRewardedShare() + 1).commit();
    }

    /**
     * Determine is the user can earn indications with a share
     * @return boolean
     */
    public static boolean canRewardedShare() {
        // With a threshold of 3, counts 0, 1 and 2 allow a reward; from 3 on, none does.
        return getCountRewardedShare() < ProfileManager.getRewardedShareThreshold();
    }

    public static void setCurrentLocation(final int packIndex, final int levelIndex) {
        // Stored as "pack - level", so pack 2 and level 5 give "2 - 5". Purchase events send this
        // as "location".
        AppController.editorApp.putString(PREF_CURRENT_LOCATION, String.format("%d - %d", packIndex, levelIndex)).commit();
    }

    public static void setCurrentLocationHome() {
        AppController.editorApp.putString(PREF_CURRENT_LOCATION, "Home").commit();
    }

    public static String getCurrentLocation() {
        // Returns the string "NULL" until a location has been set.
        return AppController.prefsApp.getString(PREF_CURRENT_LOCATION, "NULL");
    }
}
