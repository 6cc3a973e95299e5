/*
 * Checks when the app counts as entered or left by counting the log lines it writes under given
 * tags, after driving activity lifecycles, the screen state and broadcasts through the base class
 * helpers. Each test first launches the home screen, so one entry has already been logged before
 * its assertions. The three helpers are probes: count matches log messages, soundPool reads the
 * sound manager's private pool by reflection, and screen sets what the shadowed power manager
 * reports. The log keeps growing within a test, so counts are cumulative.
 */
package com.lanrevio.mathacademy;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.lanrevio.mathacademy.manager.SoundManager;
import com.parse.ParseInstallation;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Entering and leaving the app, and its broadcast receivers.
 */
public class BackgroundTest extends AppTest {

    /**
     * A message counts once if it contains the text anywhere, even if it holds it twice.
     */
    private static int count(String tag, String text) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            count += item.msg.contains(text) ? 1 : 0;
        }
        return count;
    }

    /**
     * Reads the private field from the singleton so a test can compare identity: a different
     * object after the app is left shows the pool was replaced.
     */
    private static Object soundPool() throws Exception {
        Field pool = SoundManager.class.getDeclaredField("mSoundPool");
        pool.setAccessible(true);
        return pool.get(SoundManager.getInstance());
    }

    /**
     * Code that asks PowerManager.isInteractive afterwards sees the screen as on or off.
     */
    private static void screen(boolean interactive) {
        PowerManager powerManager = (PowerManager) RuntimeEnvironment.getApplication().getSystemService(Context.POWER_SERVICE);
        shadowOf(powerManager).setIsInteractive(interactive);
    }

    @Test
    public void leavingAndEnteringTheAppRunTheirTasks() throws Exception {
        ActivityController<MainActivity> home = launchHome();
        // A single launch runs each entry task once: the enter log, the analytics activation and
        // the tag download check.
        assertEquals(1, count("MathAcademy", "[APP] ON ENTER APP"));
        assertEquals(1, count("FacebookStandIn", "event activateApp"));
        assertEquals(1, count("MathAcademy", "[TAG] Download tags if necessary"));
        Object pool = soundPool();

        // Going to another screen of the app is not leaving it.
        home.get().settingsOnClick(null);
        ActivityController<SettingsActivity> settings = startNext(home, SettingsActivity.class);
        assertEquals(0, count("MathAcademy", "[APP] ON EXIT APP"));

        // The home activity was already stopped when settings started, so stopping settings leaves
        // no activity of the app started, and that is when the exit is logged.
        settings.pause().stop();
        assertEquals(1, count("MathAcademy", "[APP] ON EXIT APP"));
        assertEquals(1, count("FacebookStandIn", "event deactivateApp"));
        assertNotSame(pool, soundPool());

        // Coming back to the same activity counts as a second entry, so the total reaches two.
        settings.restart().resume();
        assertEquals(2, count("MathAcademy", "[APP] ON ENTER APP"));
    }

    @Test
    public void theScreenGoingOffLeavesTheAppAndItsUnlockEntersItAgain() throws Exception {
        ActivityController<MainActivity> home = launchHome();
        // The screen is off before the pause, so a pause alone counts as leaving, unlike the
        // settings case above where only a stop did.
        screen(false);
        home.pause();
        assertEquals(1, count("MathAcademy", "[APP] ON EXIT APP"));

        // The screen comes back: the activity resumes, but the app is entered on unlock only.
        screen(true);
        home.resume();
        assertEquals(1, count("MathAcademy", "[APP] ON ENTER APP"));
        // ACTION_USER_PRESENT is the unlock broadcast; settling lets its receiver run on the main
        // looper before the count.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        settle();
        assertEquals(2, count("MathAcademy", "[APP] ON ENTER APP"));

        // Unlocking while in the app changes nothing; stopping leaves it.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        settle();
        assertEquals(2, count("MathAcademy", "[APP] ON ENTER APP"));
        home.pause().stop();
        assertEquals(2, count("MathAcademy", "[APP] ON EXIT APP"));
    }

    @Test
    public void theInstallReferrerReachesTheAnalyticsAndTheConversionTracking() throws Exception {
        launchHome();
        // The intent is limited to this app's package; one broadcast reaches both receivers, and
        // each logs the referrer once.
        Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("referrer", "utm_source=test");
        RuntimeEnvironment.getApplication().sendBroadcast(referrer);
        settle();
        assertEquals(1, count("AnalyticsStandIn", "campaign referrer utm_source=test"));
        assertEquals(1, count("ConversionStandIn", "install referrer utm_source=test"));
    }

    @Test
    public void theConversionIsReportedOncePerVersionAndTheAdvertisingIdSaved() throws Exception {
        ActivityController<MainActivity> home = launchHome();
        assertEquals(1, count("ConversionStandIn", "conversion YOUR_CONVERSION_ID"));
        assertTrue(ParseInstallation.getCurrentInstallation().has("advertisingId"));
        assertTrue(AppController.prefsApp.getBoolean("advertising_id_saved_on_parse", false));

        // Going to the background and back, then a second launch in the same process, must not
        // report the conversion again, since the preferences are only cleared after the test.
        home.pause().stop();
        home.restart().resume();
        launchHome();
        settle();
        assertEquals(1, count("ConversionStandIn", "conversion YOUR_CONVERSION_ID"));
    }
}
