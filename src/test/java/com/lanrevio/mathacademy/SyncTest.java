/*
 * Drives the synchronization flow from home through settings to the login screen under Robolectric
 * and checks how local level progress merges with a Parse "Progression" object on the user.
 * Helpers seed accounts straight through the Parse SDK, read the remote index back by logging in
 * again, and count levels with STATUS 1 through the app's content provider. Each Parse call here
 * is asynchronous with an empty callback, so idle() follows it before its result is read. The
 * asserts fix the rules: a lower remote index is raised, a higher one is replayed locally, equal
 * ones stay.
 */
package com.lanrevio.mathacademy;

import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrevio.mathacademy.manager.PlayerManager;
import com.parse.GetCallback;
import com.parse.LogInCallback;
import com.parse.ParseACL;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SignUpCallback;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/**
 * The cloud progression, merged both ways.
 */
public class SyncTest extends AppTest {

    /**
     * Adapter position of the synchronization row; tapRow and synchroTitle both depend on it.
     */
    private static final int ROW_SYNCHRO = 3;

    /**
     * Set by openLogin, so openLogin must run before logIn's returnTo or synchroTitle read them.
     */
    private ActivityController<MainActivity> mHome;
    private ActivityController<SettingsActivity> mSettings;

    /**
     * An account of the cloud, with its progression index unless it is negative; not logged in.
     */
    private static void remoteAccount(String username, int index) throws Exception {
        // The new user stays logged in until logOut below; the empty callback means a failed
        // sign-up goes unreported.
        final ParseUser user = new ParseUser();
        user.setUsername(username);
        user.setPassword("secret");
        user.signUpInBackground(new SignUpCallback() {
            @Override
            public void done(ParseException e) {
            }
        });
        idle();
        // A negative index, as -1 in the credentials test, gives an account with no progression
        // object.
        if (index >= 0) {
            ParseObject progression = new ParseObject("Progression");
            progression.put(BaseActivity.FIELD_PROGRESSION, index);
            progression.setACL(new ParseACL(user));
            user.put("progression", progression);
            user.saveInBackground();
        }
        // Leaves no current user, as if the account lived on another device.
        ParseUser.logOut();
    }

    /**
     * Logs the account in, as another device would.
     */
    private static void remoteLogIn(String username) {
        ParseUser.logInInBackground(username, "secret", new LogInCallback() {
            @Override
            public void done(ParseUser user, ParseException e) {
            }
        });
        idle();
    }

    /**
     * Logs in as the account, replacing any current user; the one-element array lets the anonymous
     * callback hand the value back, and -1 stays if it never ran.
     */
    private static int remoteIndex(String username) throws Exception {
        remoteLogIn(username);
        final ParseObject progression = ParseUser.getCurrentUser().getParseObject("progression");
        final int[] index = {-1};
        progression.fetchIfNeededInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                index[0] = object.getInt(BaseActivity.FIELD_PROGRESSION);
            }
        });
        idle();
        return index[0];
    }

    /**
     * The asserts expect progress(1, 2) to give 12 rows and progress(1, 0) to give 10, matching
     * the remote index.
     */
    private static int resolvedLevels() {
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(uri("/level_progression"), null, "STATUS = 1", null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * The pack row must exist, since moveToFirst is not checked; a null STATUS gives -1.
     */
    private static int packStatus(int packId) {
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(uri("/pack"), new String[]{"STATUS"}, "_id = ?", new String[]{String.valueOf(packId)}, null);
        cursor.moveToFirst();
        int status = cursor.isNull(0) ? -1 : cursor.getInt(0);
        cursor.close();
        return status;
    }

    private String synchroTitle() {
        ListView rows = (ListView) mSettings.get().findViewById(R.id.settings_lv);
        return ((TextView) rows.getAdapter().getView(ROW_SYNCHRO, null, rows).findViewById(R.id.setting_title_tv)).getText().toString();
    }

    private ActivityController<CustomParseLoginActivity> openLogin() throws Exception {
        mHome = launchHome();
        mHome.get().settingsOnClick(null);
        mSettings = startNext(mHome, SettingsActivity.class);
        tapRow((ListView) mSettings.get().findViewById(R.id.settings_lv), ROW_SYNCHRO);
        return startNext(mSettings, CustomParseLoginActivity.class);
    }

    private static void fill(CustomParseLoginActivity login, String username, String password) {
        ((EditText) login.findViewById(R.id.username_et)).setText(username);
        ((EditText) login.findViewById(R.id.password_et)).setText(password);
    }

    /**
     * Logs in (or signs up) from the login screen, then lets the merge end.
     */
    private void logIn(String username, boolean signUp) throws Exception {
        ActivityController<CustomParseLoginActivity> login = openLogin();
        fill(login.get(), username, "secret");
        if (signUp) {
            login.get().signUpOnClick(null);
        } else {
            login.get().logInOnClick(null);
        }
        // Lets the Parse call finish before the login screen's result goes back to settings.
        settle();
        returnTo(mSettings, login);
        waitForLoaders();
        settle();
    }

    @Test
    public void signingUpCreatesTheRemoteProgressionFromTheLocalOne() throws Exception {
        launchHome();
        progress(1, 2);
        logIn("ada", true);

        assertEquals(mSettings.get().getString(R.string.settings_lbl_synchronization_logout_title), synchroTitle());
        // Sign-up pushes the local count: progress(1, 2) makes 12 resolved levels, so the remote
        // index is 12.
        assertEquals(12, ParseUser.getCurrentUser().getParseObject("progression").getInt(BaseActivity.FIELD_PROGRESSION));

        // Tapping the same row while logged in logs out and restores the login title.
        tapRow((ListView) mSettings.get().findViewById(R.id.settings_lv), ROW_SYNCHRO);
        assertNull(ParseUser.getCurrentUser());
        assertEquals(mSettings.get().getString(R.string.settings_lbl_synchronization_login_title), synchroTitle());
        assertEquals(12, remoteIndex("ada"));
    }

    @Test
    public void aLowerRemoteIndexIsRaised() throws Exception {
        remoteAccount("ada", 3);
        launchHome();
        progress(1, 2);
        logIn("ada", false);
        // Remote 3 is below local 12, so the remote is raised to 12 and the local count stays 12.
        assertEquals(12, remoteIndex("ada"));
        assertEquals(12, resolvedLevels());
    }

    @Test
    public void aHigherRemoteIndexIsReplayedAcrossAPack() throws Exception {
        // With no local progress, remote 12 is replayed: pack 1 ends at STATUS 1, pack 2 at 0,
        // pack 3 stays null, read as -1.
        remoteAccount("ada", 12);
        logIn("ada", false);

        assertEquals(12, resolvedLevels());
        assertEquals(1, packStatus(1));
        assertEquals(0, packStatus(2));
        assertEquals(-1, packStatus(3));
        assertEquals(12, remoteIndex("ada"));
    }

    @Test
    public void equalCountsLeaveBothSides() throws Exception {
        remoteAccount("ada", 10);
        launchHome();
        progress(1, 0);
        logIn("ada", false);
        // Remote 10 equals the 10 levels of progress(1, 0), so neither side changes.
        assertEquals(10, resolvedLevels());
        assertEquals(0, packStatus(2));
        assertEquals(10, remoteIndex("ada"));
    }

    @Test
    public void wrongOrMissingCredentialsStayOnTheLoginScreen() throws Exception {
        remoteAccount("ada", -1);
        ActivityController<CustomParseLoginActivity> login = openLogin();

        fill(login.get(), "ada", "");
        login.get().logInOnClick(null);
        settle();
        assertEquals(login.get().getString(R.string.login_ntf_empty_fields), ShadowToast.getTextOfLatestToast());

        fill(login.get(), "ada", "wrong");
        login.get().logInOnClick(null);
        settle();
        assertEquals("Invalid username/password.", ShadowToast.getTextOfLatestToast());

        // The fields still hold "ada" and "wrong", so sign-up collides with the existing account.
        login.get().signUpOnClick(null);
        settle();
        assertEquals("Account already exists for this username.", ShadowToast.getTextOfLatestToast());
        assertFalse(login.get().isFinishing());
        assertNull(ParseUser.getCurrentUser());
    }

    @Test
    public void enteringTheAppMergesAndLeavingItSaves() throws Exception {
        mHome = launchHome();
        mHome.pause().stop();
        remoteAccount("ada", 12);
        remoteLogIn("ada");

        // Coming back merges: remote 12 is replayed and the level label reads "Apprentice".
        mHome.restart().resume();
        waitForLoaders();
        settle();
        assertEquals(12, resolvedLevels());
        assertEquals("Apprentice", ((TextView) mHome.get().findViewById(R.id.pack_level_progression_tv)).getText().toString());

        // Local 15 now exceeds remote 12; leaving home saves the indications on the installation
        // and 15 remotely.
        progress(1, 5);
        int hints = PlayerManager.getIndications();
        mHome.pause().stop();
        settle();
        assertEquals(hints, ParseInstallation.getCurrentInstallation().getInt("indications"));
        assertEquals(15, remoteIndex("ada"));
    }
}
