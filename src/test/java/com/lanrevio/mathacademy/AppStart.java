/*
 * Launches the app's launcher activity under Robolectric the way a device would and waits for its
 * data to load. It prints each visible text on the home screen and saves the screen as a PNG. It
 * then finishes that activity and launches again in the same process. launch resolves the activity
 * from the manifest, drives it through setup and idles the main looper while a dialog is showing.
 * printTexts walks the visible view tree, and writePng draws the view into a bitmap.
 */
package com.lanrevio.mathacademy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start in its host (Robolectric): launches the launcher activity of the manifest, as
 * Android does, lets the data load finish, prints what the home screen shows and writes it to
 * target/home.png; then launches it a second time in the same process. Not a test: run it with
 * the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {

    @Test
    public void start() throws Exception {
        Activity home = launch();
        System.out.println("Home screen:");
        printTexts(home.getWindow().getDecorView());
        writePng(home.getWindow().getDecorView(), new File("target/home.png"));
        System.out.println("Screen written to target/home.png");

        // Finishing first lets the second launch build a new activity while the process's static
        // state stays.
        home.finish();
        launch();
    }

    private static Activity launch() throws Exception {
        // Resolved as the system launcher does, with the MAIN/LAUNCHER intent limited to this
        // package.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        intent.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcherClass = (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
        // setup() takes the activity through create, start, post-create, resume and visible.
        Activity activity = Robolectric.buildActivity(launcherClass, intent).setup().get();

        // The data thread runs beside the main looper; its loader closes once it has answered.
        long end = System.currentTimeMillis() + 30000;
        // The newest dialog shown during setup is taken as the loading dialog; with none, the wait
        // is skipped.
        Dialog loader = ShadowDialog.getLatestDialog();
        // Polls every 50 ms for up to 30 s, each time running queued main-thread work, so results
        // posted by the data thread can close the dialog.
        while (loader != null && loader.isShowing() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One more pass runs work posted as the dialog closed.
        shadowOf(Looper.getMainLooper()).idle();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MathAcademy")) {
            if (item.msg.startsWith("Data ")) {
                System.out.println("Data thread: " + item.msg);
            }
        }
        // Cleared so the second launch prints only its own data-thread lines.
        ShadowLog.clear();
        return activity;
    }

    private static void printTexts(View view) {
        // Skips views hidden themselves or through a parent, together with their subtrees.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Views without an id are named by their class.
            String name = view.getId() == View.NO_ID ? view.getClass().getSimpleName()
                    : view.getResources().getResourceEntryName(view.getId());
            System.out.println("  " + name + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void writePng(View view, File file) throws Exception {
        // Sized to the laid-out decor view, whose dp size the class's qualifiers set.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Creates target/ if it is missing.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
