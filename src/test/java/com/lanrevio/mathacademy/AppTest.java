package com.lanrevio.mathacademy;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.AdapterView;

import com.android.vending.billing.TestBilling;
import com.lanrevio.mathacademy.database.WAPContract;
import com.lanrevio.mathacademy.manager.InAppBillingManager;
import com.lanrevio.mathacademy.utils.AppTrackerActivity;
import com.nineoldandroids.animation.ValueAnimator;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: drives the app as Android would under Robolectric. Its background threads
 * (data thread, loaders, tasks) run for real, so the main looper is idled until what a test waits
 * for is there. Each test runs as a new process of the app: the static state that a process
 * restart clears is cleared after it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public abstract class AppTest {

    private static final Map<ActivityController<?>, Integer> sRequestCodes = new HashMap<>();

    @After
    public void endProcess() throws Exception {
        AppController.prefsApp = null;
        AppController.editorApp = null;
        AppController.prefsGame = null;
        AppController.editorGame = null;
        AppController.prefsPlayer = null;
        AppController.editorPlayer = null;
        AppController.prefsTags = null;
        AppController.editorTags = null;
        AppController.prefsNativeAction = null;
        AppController.editorNativeAction = null;
        setStatic(AppTrackerActivity.class, "sActiveActivities", 0);
        setStatic(InAppBillingManager.class, "_inAppItemList", null);
        setStatic(com.parse.ParseUser.class, "sCurrentUser", null);
        clearStatic(com.parse.ParseUser.class, "sAccounts");
        clearStatic(com.parse.ParseObject.class, "sBackend");
        setStatic(com.facebook.AccessToken.class, "sCurrentAccessToken", null);
        setStatic(com.vk.sdk.VKSdk.class, "sAccessToken", null);
        TestBilling.setPaid(false);
        // The animation library keeps its running animations in statics of the main thread.
        ValueAnimator.clearAllAnimations();
        sRequestCodes.clear();
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        ((Map<?, ?>) field.get(null)).clear();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles the main looper while its clock moves on by 10 ms, as real time does meanwhile.
     */
    private static void tick() throws Exception {
        Thread.sleep(10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    /**
     * Idles the main looper until the condition holds, or fails after 20 s.
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        idle();
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            tick();
        }
    }

    /**
     * Lets the background work started so far end, idling the main looper meanwhile.
     */
    protected static void settle() throws Exception {
        for (int i = 0; i < 20; i++) {
            tick();
        }
    }

    /**
     * Waits until no loader (progress dialog) of the app shows, as when a data load or a sync ends.
     */
    protected static void waitForLoaders() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                    if (dialog instanceof ProgressDialog && dialog.isShowing()) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    /**
     * The launcher activity, once its data load has answered.
     */
    protected static ActivityController<MainActivity> launchHome() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitForLoaders();
        settle();
        return controller;
    }

    /**
     * Starts the activity the given one asked for, as Android would: the first one pauses, the
     * new one comes up, then the first one stops.
     */
    protected static <T extends Activity> ActivityController<T> startNext(ActivityController<? extends Activity> from, Class<T> expected) throws Exception {
        ShadowActivity.IntentForResult next = shadowOf(from.get()).getNextStartedActivityForResult();
        assertNotNull("no activity started", next);
        // Both records of the start are taken.
        shadowOf(from.get()).getNextStartedActivity();
        assertEquals(expected.getName(), next.intent.getComponent().getClassName());
        from.pause();
        ActivityController<T> controller = Robolectric.buildActivity(expected, next.intent).setup();
        from.stop();
        sRequestCodes.put(controller, next.requestCode);
        settle();
        return controller;
    }

    /**
     * Returns from a finished activity to the one that started it, with its result.
     */
    protected static void returnTo(ActivityController<? extends Activity> parent, ActivityController<? extends Activity> child) throws Exception {
        assertTrue("the activity is not finishing", child.get().isFinishing());
        child.pause();
        shadowOf(parent.get()).callOnActivityResult(sRequestCodes.remove(child),
                shadowOf(child.get()).getResultCode(), shadowOf(child.get()).getResultIntent());
        parent.restart().resume();
        child.stop().destroy();
        settle();
    }

    protected static Uri uri(String path) {
        return Uri.parse(WAPContract.BASE_CONTENT_URI + path);
    }

    /**
     * Stores progression through the provider, as the cloud merge does: the packs before the
     * given position completed with all their levels resolved, that pack unlocked with its first
     * levels resolved.
     */
    protected static void progress(int packPosition, int resolvedLevels) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        List<ContentValues> packRows = new ArrayList<>();
        List<ContentValues> levelRows = new ArrayList<>();
        Cursor packs = resolver.query(uri("/pack_unique"), new String[]{"_id", "POSITION"}, "POSITION <= ?",
                new String[]{String.valueOf(packPosition)}, "POSITION ASC");
        while (packs.moveToNext()) {
            int packId = packs.getInt(0);
            boolean completed = packs.getInt(1) < packPosition;
            ContentValues packRow = new ContentValues();
            packRow.put("PACK_ID", packId);
            packRow.put("STATUS", completed ? 1 : 0);
            packRows.add(packRow);
            Cursor levels = resolver.query(uri("/level_progression"), new String[]{"_id"}, "PACK_ID = ?",
                    new String[]{String.valueOf(packId)}, "POSITION ASC");
            for (int i = 0; levels.moveToNext(); i++) {
                if (completed || i < resolvedLevels) {
                    ContentValues levelRow = new ContentValues();
                    levelRow.put("LEVEL_ID", levels.getInt(0));
                    levelRow.put("STATUS", 1);
                    levelRows.add(levelRow);
                }
            }
            levels.close();
        }
        packs.close();
        resolver.bulkInsert(uri("/pack_progression"), packRows.toArray(new ContentValues[0]));
        resolver.bulkInsert(uri("/level_progression"), levelRows.toArray(new ContentValues[0]));
    }

    /**
     * Taps a row of a list or grid.
     */
    protected static void tapRow(AdapterView<?> list, int position) throws Exception {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        settle();
    }

    /**
     * From the home screen, Play: the pack list.
     */
    protected static ActivityController<ChooseLevelActivity> openPacks(ActivityController<MainActivity> home) throws Exception {
        home.get().findViewById(R.id.play_btn).performClick();
        return startNext(home, ChooseLevelActivity.class);
    }

    /**
     * The fragment (or dialog) of that class the activity holds, or null.
     */
    protected static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /**
     * Taps a pack of the list: its game, once the level's start is shown.
     */
    protected static ActivityController<GameActivity> playPack(ActivityController<ChooseLevelActivity> choose, int row) throws Exception {
        tapRow((AdapterView<?>) choose.get().findViewById(R.id.pack_lv), row);
        ActivityController<GameActivity> game = startNext(choose, GameActivity.class);
        Player.animate(5000);
        return game;
    }

    /**
     * Plays the last level of a pack whose other levels are stored as resolved: the game as it
     * shows the unlocked pack (or the end of the game).
     */
    protected static ActivityController<GameActivity> finishPack(ActivityController<MainActivity> home, int packPosition,
                                                                 int countLevels) throws Exception {
        progress(packPosition, countLevels - 1);
        ActivityController<GameActivity> game = playPack(openPacks(home), packPosition);
        Player.solveLevel(game.get());
        Player.animate(3000);
        return game;
    }
}
