/*
 * Drives the help dialog of a running level and the debug screens, whose content is chosen by an
 * intent extra. helpDialog opens the help fragment and returns its view. debug first launches
 * home, so the app's data load has answered, then builds the debug screen with a type extra only
 * when the type is positive. report waits until the screen's text ends with Finish! and returns
 * it. resolved counts resolved level rows under an extra SQL clause.
 */
package com.lanrevio.mathacademy;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanrevio.mathacademy.customview.TagView;
import com.lanrevio.mathacademy.database.DBHelper;
import com.lanrevio.mathacademy.debug.DebugActivity;
import com.lanrevio.mathacademy.dialog.HelpBlockedDialog;
import com.lanrevio.mathacademy.dialog.HelpDialog;
import com.lanrevio.mathacademy.dialog.TutoDialog;
import com.lanrevio.mathacademy.manager.PlayerManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Help in a level and the debug screens.
 */
public class HelpDebugTest extends AppTest {

    private static View helpDialog(GameActivity game) {
        // Idling lets the fragment transaction commit, so the fragment and its view can be found.
        game.helpOnClick(null);
        idle();
        return fragment(game, HelpDialog.class).getView();
    }

    private static ActivityController<DebugActivity> debug(int type) throws Exception {
        launchHome();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DebugActivity.class);
        // A type of 0 or less sends no extra at all, which is how the last test reaches the
        // no-type case.
        if (type > 0) {
            intent.putExtra(DebugActivity.EXTRA_KEY_DEBUG_TYPE, type);
        }
        ActivityController<DebugActivity> debug = Robolectric.buildActivity(DebugActivity.class, intent).setup();
        settle();
        return debug;
    }

    private static String report(final DebugActivity debug) throws Exception {
        // The check writes its text over time; the text is trimmed so a trailing line break does
        // not hide the end, and the wait fails after 20 s.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) debug.findViewById(R.id.tv_debug)).getText().toString().trim().endsWith("Finish!");
            }
        });
        return ((TextView) debug.findViewById(R.id.tv_debug)).getText().toString();
    }

    private static int resolved(String selection) {
        // The selection is appended right after STATUS = 1, so it must be empty or start with a
        // space and AND.
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri("/level_progression"), null,
                "STATUS = 1" + selection, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void theHelpOfALevelLeadsToTheTutorialTheBlockedHelpAndTheContactMail() throws Exception {
        GameActivity game = playPack(openPacks(launchHome()), 0).get();

        // The tutorial replaces the help: it is shown and the help dialog is gone.
        helpDialog(game).findViewById(R.id.how_to_play_btn).performClick();
        idle();
        assertNotNull(fragment(game, TutoDialog.class));
        assertNull(fragment(game, HelpDialog.class));

        // settle rather than idle, so the pager has built its pages before they are read.
        helpDialog(game).findViewById(R.id.blocked_btn).performClick();
        settle();
        View blocked = fragment(game, HelpBlockedDialog.class).getView();
        ViewPager pages = (ViewPager) blocked.findViewById(R.id.help_blocked_vp);
        assertEquals(2, pages.getAdapter().getCount());
        View first = pages.getChildAt(0);
        assertEquals(game.getString(R.string.help_blocked_page1_title), ((TextView) first.findViewById(R.id.title_tv)).getText().toString());
        assertTrue(first.findViewById(R.id.tagview_1) instanceof TagView);
        assertTrue(first.findViewById(R.id.tagview_1).getLayoutParams().width > 0);
        Button action = (Button) blocked.findViewById(R.id.action_btn);
        assertEquals(game.getString(R.string.help_blocked_btn_next), action.getText().toString());
        // Next moves to page 1 and turns the button into close; a second tap dismisses the dialog.
        action.performClick();
        settle();
        assertEquals(1, pages.getCurrentItem());
        assertEquals(game.getString(R.string.help_blocked_btn_close), action.getText().toString());
        action.performClick();
        idle();
        assertNull(fragment(game, HelpBlockedDialog.class));

        // The contact button starts a SENDTO intent whose mailto address and subject come from the
        // app.
        helpDialog(game).findViewById(R.id.contact_us_btn).performClick();
        Intent mail = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("contact@example.com", mail.getData().getSchemeSpecificPart());
        assertEquals(game.getString(R.string.contact_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void theHintsScreenDebitsCreditsAndResetsTheHints() throws Exception {
        // Type 1 is the hints screen. Trace: 10, a debit takes 5 to leave 5, a credit of 5 and one
        // of 100 give 110, and a reset brings it back to 10.
        DebugActivity debug = debug(1).get();
        TextView count = (TextView) debug.findViewById(R.id.tv_count_hint);
        assertEquals("10", count.getText().toString());
        debug.findViewById(R.id.bt_debit_hint).performClick();
        assertEquals("5", count.getText().toString());
        debug.findViewById(R.id.bt_credit_hint).performClick();
        debug.findViewById(R.id.bt_add_100_hints).performClick();
        assertEquals("110", count.getText().toString());
        debug.findViewById(R.id.bt_init_hint).performClick();
        assertEquals("10", count.getText().toString());
        debug.findViewById(R.id.bt_remove_all_hint).performClick();
        assertEquals(0, PlayerManager.getIndications());
        PlayerManager.creditIndication(3);
        // Fewer than five: what is left is debited.
        debug.findViewById(R.id.bt_debit_hint).performClick();
        assertEquals("0", count.getText().toString());
    }

    @Test
    public void theLevelsScreenRewritesTheProgressionUpToTheChosenLevel() throws Exception {
        // A configuration change hands the loader's cursor over again.
        DebugActivity debug = debug(2).recreate().get();
        settle();
        // progress(2, 4) stores packs 0 and 1 as completed and four levels of pack 2. Unlocking at
        // the third level of the second pack then rewrites all of it: the ten levels of the first
        // pack plus the two before the chosen one give 12, pack 2's rows are gone, the first pack
        // is completed and the second is not.
        progress(2, 4);
        Spinner packs = (Spinner) debug.findViewById(R.id.pack_spinner);
        Spinner levels = (Spinner) debug.findViewById(R.id.level_spinner);
        assertEquals(5, packs.getAdapter().getCount());
        assertEquals("1 - Beginner", packs.getAdapter().getItem(0));

        packs.setSelection(1);
        settle();
        assertEquals(10, levels.getAdapter().getCount());
        levels.setSelection(2);
        settle();
        debug.findViewById(R.id.unlock_button).performClick();
        settle();
        assertEquals("Done!", ShadowToast.getTextOfLatestToast());
        assertEquals(12, resolved(""));
        assertEquals(10, resolved(" AND PACK_ID = 1"));
        assertEquals(1, GameRulesTest.storedPack(0).getStatus());
        assertEquals(0, GameRulesTest.storedPack(1).getStatus());

        // At the first level of the first pack, nothing is left.
        packs.setSelection(0);
        // At the first level of the first pack nothing comes before it, so no level or pack
        // progression is left.
        settle();
        levels.setSelection(0);
        settle();
        debug.findViewById(R.id.unlock_button).performClick();
        settle();
        assertEquals(0, resolved(""));
        Cursor packRows = debug.getContentResolver().query(uri("/pack"), null, "PACK_ID IS NOT NULL", null, null);
        assertEquals(0, packRows.getCount());
        packRows.close();
    }

    @Test
    public void theDataCheckFindsNoErrorInTheShippedData() throws Exception {
        // Type 3 runs the data check; each of its three sections must report no error before
        // Finish.
        String report = report(debug(3).get());
        assertTrue(report, report.startsWith("### Check locales ###\n--> No error\n\n### Check packs ###\n--> No error\n\n"
                + "### Check levels ###\n--> No error\n\nFinish!"));
    }

    @Test
    public void theDataCheckReportsALevelWhoseAnswersDoNotUseItsGrid() throws Exception {
        launchHome();
        SQLiteDatabase db = new DBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // The answers of level id 1 are replaced by ones that do not use its grid, which the level
        // check must report with its locale and pack.
        db.execSQL("UPDATE LEVEL SET ANSWERS = '[\"8*8\",\"4+3\",\"8*3\"]' WHERE _id = 1");
        db.close();
        String report = report(debug(3).get());
        assertTrue(report, report.contains("--> level id #1: words and grid have different character (locale: English - pack: Beginner)"));
    }

    @Test
    public void withoutATypeTheDebugScreenShowsNothing() throws Exception {
        // The log is cleared so only this screen's messages are searched; without a type, no
        // header is inflated and the screen only logs.
        ShadowLog.clear();
        DebugActivity debug = debug(0).get();
        assertNull(debug.findViewById(R.id.title_header_tv));
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MathAcademy")) {
            logged |= item.msg.equals("No debug type");
        }
        assertTrue(logged);
    }
}
