/*
 * Tests when RateManager lets the rate dialog show, based on the pack number, a "later" timestamp
 * kept in the app preferences, and the rated or refused flags.
 */
package com.lanrevio.mathacademy;

import com.lanrevio.mathacademy.manager.PlayerManager;
import com.lanrevio.mathacademy.manager.RateManager;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * When the rate dialog may be offered.
 */
public class RateManagerTest extends AppTest {

    /**
     * "Later" answered the given number of seconds ago.
     */
    private static void laterAnsweredSecondsAgo(long seconds) {
        // Stores the timestamp in seconds (milliseconds divided by 1000), moved back by the given
        // number of seconds, and commits it at once.
        AppController.editorApp.putLong("later_timestamp_rate", System.currentTimeMillis() / 1000 - seconds).commit();
    }

    @Test
    public void offeredFromPackTwoAndAnHourAfterLater() {
        // Pack 1 is too early; the dialog is first allowed at pack 2.
        assertFalse(RateManager.canDisplayRateDialog(1));
        assertTrue(RateManager.canDisplayRateDialog(2));

        RateManager.setLaterRateTimestamp();
        assertFalse(RateManager.canDisplayRateDialog(3));
        laterAnsweredSecondsAgo(3590);
        assertFalse(RateManager.canDisplayRateDialog(3));
        // 3590 seconds is still refused and 3600 is allowed, so the wait is one full hour; pack 1
        // stays refused even then.
        laterAnsweredSecondsAgo(3600);
        assertTrue(RateManager.canDisplayRateDialog(3));
        assertFalse(RateManager.canDisplayRateDialog(1));
    }

    @Test
    public void neverOfferedOnceRatedOrRefused() {
        int hints = PlayerManager.getIndications();
        // Rating credits three hints and blocks the dialog for good.
        RateManager.setRateApp();
        assertEquals(hints + 3, PlayerManager.getIndications());
        assertFalse(RateManager.canDisplayRateDialog(2));

        // Clearing the app preferences removes the rated flag, so the refusal is tested on its
        // own.
        AppController.editorApp.clear().commit();
        RateManager.setNoWantRate();
        assertFalse(RateManager.canDisplayRateDialog(2));
    }
}
