package com.lanrevio.mathacademy;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;

import com.android.vending.billing.TestBilling;
import com.lanrevio.mathacademy.manager.InAppBillingManager;
import com.lanrevio.mathacademy.utils.AppTrackerActivity;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.HashMap;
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

    private static final Map<Activity, Integer> sRequestCodes = new HashMap<>();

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
        setStatic(com.facebook.AccessToken.class, "sCurrentAccessToken", null);
        setStatic(com.vk.sdk.VKSdk.class, "sAccessToken", null);
        TestBilling.setPaid(false);
        sRequestCodes.clear();
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles the main looper until the condition holds, or fails after 20 s.
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        idle();
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            idle();
        }
    }

    /**
     * Lets the background work started so far end, idling the main looper meanwhile.
     */
    protected static void settle() throws Exception {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(10);
            idle();
        }
    }

    protected static void waitForDismiss(final Dialog dialog) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dialog == null || !dialog.isShowing();
            }
        });
    }

    /**
     * The launcher activity, once its data load has answered (its loader closed).
     */
    protected static ActivityController<MainActivity> launchHome() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Dialog loader = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog) {
                loader = dialog;
            }
        }
        waitForDismiss(loader);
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
        assertEquals(expected.getName(), next.intent.getComponent().getClassName());
        from.pause();
        ActivityController<T> controller = Robolectric.buildActivity(expected, next.intent).setup();
        from.stop();
        sRequestCodes.put(controller.get(), next.requestCode);
        settle();
        return controller;
    }

    /**
     * Returns from a finished activity to the one that started it, with its result.
     */
    protected static void returnTo(ActivityController<? extends Activity> parent, ActivityController<? extends Activity> child) throws Exception {
        assertTrue("the activity is not finishing", child.get().isFinishing());
        child.pause();
        shadowOf(parent.get()).callOnActivityResult(sRequestCodes.remove(child.get()),
                shadowOf(child.get()).getResultCode(), shadowOf(child.get()).getResultIntent());
        parent.start().resume();
        child.stop().destroy();
        settle();
    }
}
