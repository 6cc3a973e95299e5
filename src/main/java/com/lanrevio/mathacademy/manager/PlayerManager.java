/*
 * Keeps the player's indication balance in the player preferences, reporting the profile's initial
 * amount until the first write.
 */
package com.lanrevio.mathacademy.manager;

import com.lanrevio.mathacademy.AppController;
import com.lanrevio.mathacademy.common.profile.ProfileManager;

/**
 * Manager for all player information
 */

public class PlayerManager {
    private static final String INDICATIONS_PLAYER_PREF = "indications_player";

    public static int getIndications() {
        return AppController.prefsPlayer.getInt(INDICATIONS_PLAYER_PREF, ProfileManager.getInitialIndications());
    }

    public static boolean canUseIndication() {
        return getIndications() >= 1;
    }

    public static boolean useIndication() {
        if (canUseIndication()) {
            // Returns the commit result, so false means either no indication was left or the write
            // failed.
            return AppController.editorPlayer.putInt(INDICATIONS_PLAYER_PREF, getIndications() - 1).commit();
        } else {
            return false;
        }
    }

    public static void creditIndication(int value) {
        // There is no bounds check, so a negative value lowers the balance.
        AppController.editorPlayer.putInt(INDICATIONS_PLAYER_PREF, getIndications() + value).commit();
    }

    public static boolean canDebitIndications(final int indications) {
        return getIndications() >= indications;
    }
    public static boolean debitIndications(final int indications) {
        // Debits only when the full amount is held: with 3 held, debiting 5 returns false and
        // leaves 3, while debiting 3 leaves 0.
        if (canDebitIndications(indications)) {
            AppController.editorPlayer.putInt(INDICATIONS_PLAYER_PREF, getIndications() - indications).commit();
            // Returns true without checking the commit result, unlike useIndication.
            return true;
        }
        return false;
    }
}
