/*
 * Tests the first launch's data import and the choice of the default locale. count queries the
 * content provider by path and closes its cursor. The first test launches twice and checks that
 * the second launch does not import again. Another test makes the import fail and checks that it
 * leaves nothing behind. The locale test swaps the JVM default and then restores it.
 */
package com.lanrevio.mathacademy;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.lanrevio.mathacademy.database.DBHelper;
import com.lanrevio.mathacademy.database.WAPContract;
import com.lanrevio.mathacademy.manager.AppManager;
import com.lanrevio.mathacademy.manager.SettingsManager;
import com.lanrevio.mathacademy.model.Locale;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Start and data load.
 */
public class StartTest extends AppTest {

    static int count(String path) {
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(Uri.parse(WAPContract.BASE_CONTENT_URI + path), null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    private static String text(MainActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    @Test
    public void firstLaunchImportsTheDataAndASecondFindsItUpToDate() throws Exception {
        MainActivity home = launchHome().get();

        // After import: three locales, five packs, 80 level progression rows, data version 4, and
        // English as the locale.
        assertEquals(3, count("/locale"));
        assertEquals(5, count("/pack_unique"));
        assertEquals(80, count("/level_progression"));
        assertEquals(4, AppManager.getVersionDataInDB());
        assertEquals("en", SettingsManager.getLocaleSelected().getIso());
        // No pack has progression yet and no profile is selected.
        assertEquals("Play", text(home, R.id.play_btn));
        assertEquals("", text(home, R.id.pack_level_progression_tv));
        assertEquals("", text(home, R.id.points_tv));
        assertEquals(View.GONE, home.findViewById(R.id.count_indications_tv).getVisibility());

        // The log is cleared so that only the second launch's messages are checked; the row count
        // staying at 80 shows no second import.
        ShadowLog.clear();
        launchHome();
        boolean upToDate = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MathAcademy")) {
            // |= keeps the flag set once any message matches.
            upToDate |= item.msg.equals("Data already up to date");
        }
        assertTrue(upToDate);
        assertEquals(80, count("/level_progression"));
    }

    @Test
    public void failedImportLeavesNoDataAndItsDialogClosesTheApp() throws Exception {
        // A level already stored under an id of the data makes the import fail at its levels.
        SQLiteDatabase db = new DBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        db.execSQL("INSERT INTO LEVEL(_id) VALUES (80)");
        db.close();

        // The whole import is undone: every count and the data version read 0, and the error
        // dialog's positive button finishes the home activity.
        MainActivity home = launchHome().get();

        assertEquals(0, count("/locale"));
        assertEquals(0, count("/pack_unique"));
        assertEquals(0, count("/level_progression"));
        assertEquals(0, AppManager.getVersionDataInDB());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.ntf_error_loading_data), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(home.isFinishing());
    }

    @Test
    public void defaultLocaleIsTheDeviceLanguageElseEnglish() {
        List<Locale> locales = Arrays.asList(new Locale(1, "en", "English"), new Locale(2, "fr", "Français"),
                new Locale(3, "ru", "Русский"));
        java.util.Locale device = java.util.Locale.getDefault();
        try {
            java.util.Locale.setDefault(java.util.Locale.FRENCH);
            // With a French device, fr is chosen and the call returns true.
            assertTrue(SettingsManager.setDefaultLocalizationSelected(locales));
            assertEquals("fr", SettingsManager.getLocaleSelected().getIso());

            // A locale already chosen stays.
            java.util.Locale.setDefault(java.util.Locale.GERMAN);
            // Once a locale is stored, the call returns false and leaves fr, even though the
            // device is now German.
            assertFalse(SettingsManager.setDefaultLocalizationSelected(locales));
            assertEquals("fr", SettingsManager.getLocaleSelected().getIso());

            // Clearing the game preferences removes the choice; German is not in the list, so
            // English is chosen.
            AppController.editorGame.clear().commit();
            assertTrue(SettingsManager.setDefaultLocalizationSelected(locales));
            assertEquals("en", SettingsManager.getLocaleSelected().getIso());
        } finally {
            // Restores the JVM default locale so later tests are not affected.
            java.util.Locale.setDefault(device);
        }
    }
}
