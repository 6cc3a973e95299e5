/*
 * Tests SettingsActivity, opened from the home screen. openSettings launches MainActivity, clicks
 * its settings button and takes the activity that was started; it keeps the home controller in
 * mHome so the locale test can go back to it. Rows are read by building each adapter view fresh
 * with getView, and taps go through tapRow. The ROW constants are adapter positions, and rows 3
 * and 5 have no constant here.
 */
package com.lanrevio.mathacademy;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrevio.mathacademy.customview.TextViewOldenburgRegular;
import com.lanrevio.mathacademy.dialog.SelectLocaleDialog;
import com.lanrevio.mathacademy.dialog.TutoDialog;
import com.lanrevio.mathacademy.manager.SettingsManager;
import com.lanrevio.mathacademy.manager.SoundManager;
import com.lanrevio.mathacademy.utils.Typefaces;
import com.parse.ParseInstallation;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings.
 */
public class SettingsTest extends AppTest {

    private static final int ROW_SOUND = 0;
    private static final int ROW_LOCALE = 1;
    private static final int ROW_TUTO = 2;
    private static final int ROW_RATE = 4;
    private static final int ROW_CONTACT = 6;

    private ActivityController<MainActivity> mHome;

    /**
     * Each call launches a new home screen and replaces mHome.
     */
    private ActivityController<SettingsActivity> openSettings() throws Exception {
        mHome = launchHome();
        mHome.get().settingsOnClick(null);
        return startNext(mHome, SettingsActivity.class);
    }

    private static ListView rows(SettingsActivity settings) {
        return (ListView) settings.findViewById(R.id.settings_lv);
    }

    /**
     * Builds a fresh row view on each call, so after a tap it shows the adapter's current value
     * and not a view made earlier.
     */
    private static String value(SettingsActivity settings, int row) {
        ListView rows = rows(settings);
        return ((TextView) rows.getAdapter().getView(row, null, rows).findViewById(R.id.setting_value_tv)).getText().toString();
    }

    @Test
    public void theSettingsListsItsSevenRows() throws Exception {
        SettingsActivity settings = openSettings().get();
        ListView rows = rows(settings);
        int[] titles = {R.string.settings_lbl_sound_title, R.string.settings_lbl_locale_title, R.string.settings_lbl_help_title,
                R.string.settings_lbl_synchronization_login_title, R.string.settings_lbl_rate_title,
                R.string.settings_lbl_app_invites, R.string.settings_lbl_contact_title};
        // Seven rows in a fixed order, each with its title and an icon drawable; the locale row
        // shows English at first.
        assertEquals(titles.length, rows.getAdapter().getCount());
        for (int i = 0; i < titles.length; i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            assertEquals(settings.getString(titles[i]), ((TextView) row.findViewById(R.id.setting_title_tv)).getText().toString());
            assertNotNull(((android.widget.ImageView) row.findViewById(R.id.setting_icon_iv)).getDrawable());
        }
        assertEquals("English", value(settings, ROW_LOCALE));
    }

    @Test
    public void theSoundRowTurnsTheSoundsOffAndOn() throws Exception {
        SettingsActivity settings = openSettings().get();
        // Sound effects start on.
        assertEquals("On", value(settings, ROW_SOUND));

        tapRow(rows(settings), ROW_SOUND);
        assertEquals("Off", value(settings, ROW_SOUND));
        assertFalse(SettingsManager.getSoundEffectsState());
        // The log is cleared so that only the sound call below counts: when muted it logs nothing
        // under the MathAcademy tag, and once turned back on it logs.
        ShadowLog.clear();
        SoundManager.getInstance().playWordValidated();
        assertTrue(ShadowLog.getLogsForTag("MathAcademy").isEmpty());

        tapRow(rows(settings), ROW_SOUND);
        assertEquals("On", value(settings, ROW_SOUND));
        SoundManager.getInstance().playWordValidated();
        assertFalse(ShadowLog.getLogsForTag("MathAcademy").isEmpty());
    }

    @Test
    public void theLanguageRowSwitchesTheAppToTheChosenLocale() throws Exception {
        ActivityController<SettingsActivity> settings = openSettings();
        // Progress in the first pack gives the home screen a progression label, which is checked
        // in French at the end.
        progress(1, 0);
        tapRow(rows(settings.get()), ROW_LOCALE);
        SelectLocaleDialog dialog = fragment(settings.get(), SelectLocaleDialog.class);
        settle();
        ListView locales = (ListView) dialog.getView().findViewById(R.id.locale_lv);
        // Three locales; the current one, English, comes first and is drawn in the bdtk_or colour.
        assertEquals(3, locales.getAdapter().getCount());
        TextView english = (TextView) locales.getAdapter().getView(0, null, locales);
        assertEquals("English", english.getText().toString());
        assertEquals(settings.get().getResources().getColor(R.color.bdtk_or), english.getCurrentTextColor());

        // Position 1 is French; after validation the locale is stored in the settings and on the
        // Parse installation.
        tapRow(locales, 1);
        dialog.getView().findViewById(R.id.validate_bt).performClick();
        settle();
        assertEquals("fr", SettingsManager.getLocaleSelected().getIso());
        assertTrue(ParseInstallation.getCurrentInstallation().has("locale"));
        // The screen comes back in French.
        SettingsActivity recreated = settings.get();
        assertEquals("Paramètres", ((TextView) recreated.findViewById(R.id.title_header_tv)).getText().toString());
        assertEquals("Français", value(recreated, ROW_LOCALE));

        recreated.backOnClick(null);
        // Going back to the home screen shows its buttons and progression label in French as well.
        returnTo(mHome, settings);
        assertEquals("Jouer", ((TextView) mHome.get().findViewById(R.id.play_btn)).getText().toString());
        assertEquals("Paramètres", ((TextView) mHome.get().findViewById(R.id.settings_btn)).getText().toString());
        assertEquals("Indices", ((TextView) mHome.get().findViewById(R.id.store_btn)).getText().toString());
        assertEquals("Apprenti", ((TextView) mHome.get().findViewById(R.id.pack_level_progression_tv)).getText().toString());
    }

    @Test
    public void russianTextsUseRoboto() throws Exception {
        launchHome();
        // A TextViewOldenburgRegular built while Russian is selected uses Roboto, and one built
        // under French uses Oldenburg; assertSame holds only if Typefaces.get returns the same
        // instance for a path.
        SettingsManager.setLocalizationSelected(new com.lanrevio.mathacademy.model.Locale(3, "ru", "Русский"));
        TextViewOldenburgRegular russian = new TextViewOldenburgRegular(RuntimeEnvironment.getApplication());
        assertSame(Typefaces.get(RuntimeEnvironment.getApplication(), "font/Roboto-Regular.ttf"), russian.getTypeface());
        SettingsManager.setLocalizationSelected(new com.lanrevio.mathacademy.model.Locale(2, "fr", "Français"));
        TextViewOldenburgRegular french = new TextViewOldenburgRegular(RuntimeEnvironment.getApplication());
        assertSame(Typefaces.get(RuntimeEnvironment.getApplication(), "font/Oldenburg-Regular.ttf"), french.getTypeface());
    }

    @Test
    public void theTutorialRowPagesThroughFourSteps() throws Exception {
        SettingsActivity settings = openSettings().get();
        tapRow(rows(settings), ROW_TUTO);
        View tuto = fragment(settings, TutoDialog.class).getView();
        ViewPager pager = (ViewPager) tuto.findViewById(R.id.tuto_vp);
        View previous = tuto.findViewById(R.id.previous_tuto_ib);
        View next = tuto.findViewById(R.id.next_tuto_ib);
        // Four pages; the previous button is hidden on the first page, and the next button is
        // hidden on the last.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(View.GONE, previous.getVisibility());

        next.performClick();
        settle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, previous.getVisibility());
        // Two clicks followed by a single settle reach page 3, the last page, whose text is read
        // from the pager's last child.
        next.performClick();
        next.performClick();
        settle();
        assertEquals(3, pager.getCurrentItem());
        assertEquals(View.GONE, next.getVisibility());
        assertEquals(settings.getString(R.string.tuto_lbl_page_4),
                ((TextView) pager.getChildAt(pager.getChildCount() - 1).findViewById(R.id.content_tv)).getText().toString());
    }

    @Test
    public void theRateRowOpensTheStorePageOfTheApp() throws Exception {
        SettingsActivity settings = openSettings().get();
        tapRow(rows(settings), ROW_RATE);
        // The rate row starts an ACTION_VIEW intent on the store page for the app's package.
        Intent store = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.lanrevio.mathacademy", store.getDataString());
    }

    @Test
    public void theContactRowWritesAMailWithTheAppsDetails() throws Exception {
        SettingsActivity settings = openSettings().get();
        tapRow(rows(settings), ROW_CONTACT);
        // The contact row starts an ACTION_SENDTO mailto intent with the contact subject. Its
        // footer carries the version and locale entries and, in this state, no "u: " entry.
        Intent mail = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("contact@example.com", mail.getData().getSchemeSpecificPart());
        assertEquals(settings.getString(R.string.contact_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String footer = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        assertTrue(footer, footer.contains("v: 1.0 (1)"));
        assertTrue(footer, footer.contains("l: 1 (en)"));
        assertTrue(footer, footer.contains("s: 35"));
        assertFalse(footer, footer.contains("u: "));
    }
}
