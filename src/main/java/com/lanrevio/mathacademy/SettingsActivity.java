/*
 * Shows the settings screen as a list of fixed items and runs the action for whichever item is
 * tapped, such as toggling sound effects, picking a locale, sending a contact mail or logging in
 * or out of Parse. The item list is built once in onCreate, and later actions change single items
 * in place and then notify the shared adapter. After a successful login, onActivityResult shows a
 * loader and starts one of two background tasks. One creates a remote progression from the local
 * count of resolved levels. The other reconciles an existing remote progression with the local
 * database, pushing the higher count up or pulling resolved levels and pack statuses down, and
 * both dismiss the loader when the save finishes.
 */
package com.lanrevio.mathacademy;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.parse.GetCallback;
import com.parse.ParseACL;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.lanrevio.mathacademy.adapter.SettingsAdapter;
import com.lanrevio.mathacademy.database.WAPContract;
import com.lanrevio.mathacademy.dialog.SelectLocaleDialog;
import com.lanrevio.mathacademy.dialog.TutoDialog;
import com.lanrevio.mathacademy.interfaces.SelectLocaleDialogListener;
import com.lanrevio.mathacademy.manager.SettingsManager;
import com.lanrevio.mathacademy.model.Level;
import com.lanrevio.mathacademy.model.Pack;
import com.lanrevio.mathacademy.model.item.SettingItem;
import com.lanrevio.mathacademy.utils.AppLog;
import com.lanrevio.mathacademy.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Receives list clicks through onItemClick and locale confirmations through
 * onSelectLocaleValidate, so both listeners must stay registered for those items to react.
 */
public class SettingsActivity extends BaseActivity implements AdapterView.OnItemClickListener, SelectLocaleDialogListener {
    /**
     * Fragment tags passed to show() for the two dialogs this screen opens.
     */
    private static final String TAG_SELECT_LOCALE_FRAGMENT = "select_locale_fragment";
    private static final String TAG_TUTO_FRAGMENT = "tuto_fragment";

    // Content
    private ListView mSettingsListView;
    /**
     * The same list instance is handed to the adapter, so the change helpers edit items here and
     * then call notifyDataSetChanged instead of rebuilding the adapter.
     */
    private List<SettingItem> mSettingItemList;
    private SettingsAdapter mSettingsAdapter;

    /**
     * Null means no Parse user is logged in; the synchro title, the contact mail body and both
     * progression tasks read it.
     */
    private ParseUser mCurrentUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // Init data
        mSettingItemList = new ArrayList<>(5);

        // Init view
        // Header
        ((TextView) findViewById(R.id.title_header_tv)).setText(getString(R.string.settings_lbl_title));

        // Content
        mSettingsListView = (ListView) findViewById(R.id.settings_lv);

        // Update Setting Item List
        populateSettingItemList();

        // Adapter
        mSettingsAdapter = new SettingsAdapter(this, R.layout.item_setting, mSettingItemList);
        mSettingsListView.setAdapter(mSettingsAdapter);

        // Events
        mSettingsListView.setOnItemClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Re-read on every start because the login state can change while this screen is hidden,
        // and the synchro title built in onCreate was based on a still-null field.
        mCurrentUser = ParseUser.getCurrentUser();
        changeSynchroValue();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // LOGIN_REQUEST is the one used by synchro() to start the login screen. Cancelled or
        // failed logins are ignored.
        if (requestCode == LOGIN_REQUEST && resultCode == RESULT_OK) {
            AppLog.w("[APP] onActivityResult");
            mCurrentUser = ParseUser.getCurrentUser();
            if (mCurrentUser != null) {
                // Don't forget to take it to crashlytics
                Crashlytics.setUserIdentifier(mCurrentUser.getObjectId());

                // The loader stays up until a fetch fails or one of the progression tasks finishes
                // its save callback.
                displayLoader(getString(R.string.ntf_pending_sync), false);

                // A user with no linked progression gets one created; a user who has one goes
                // through the fetch and reconcile path.
                ParseObject progression = mCurrentUser.getParseObject("progression");
                if (progression != null) {
                    AppLog.d("2 - progression is not null");

                    progression.fetchIfNeededInBackground(new GetCallback<ParseObject>() {
                        @Override
                        public void done(final ParseObject progression, ParseException e) {
                            // Reconciliation runs only when the fetch succeeded and returned an
                            // object.
                            if (e == null && progression != null) {
                                // Update parse progression if necessary
                                new UpdateProgressionTask().execute();
                            } else {
                                // Fetch failed: log out
                                logOutParse();

                                dismissLoader();
                            }
                        }
                    });
                } else {
                    AppLog.d("2 - progression is null");

                    // Create progression if necessary
                    new CreateProgressionTask().execute();
                }

                // Update setting item
                changeSynchroValue();
            }
        }
    }

    /**
     * Rebuilds the seven items in display order, clearing any existing entries first so a second
     * call does not duplicate them.
     */
    private void populateSettingItemList() {
        if (mSettingItemList == null)
            mSettingItemList = new ArrayList<>(5);
        else
            mSettingItemList.clear();

        // SOUND / SOUND EFFECTS / SONS
        SettingItem settingItem = new SettingItem(SettingItem.TypeSettingItem.TYPE_SOUND,
                getString(R.string.settings_lbl_sound_title),
                R.drawable.ic_parametres_sons,
                SettingsManager.getSoundEffectsState() ?
                        getString(R.string.settings_lbl_sound_on_action) :
                        getString(R.string.settings_lbl_sound_off_action));
        // The value shown under the sound item reflects the stored state when the list is built;
        // changeSoundSettingValue keeps it current afterwards.
        mSettingItemList.add(settingItem);

        // LOCALE
        settingItem = new SettingItem(SettingItem.TypeSettingItem.TYPE_LOCALE,
                getString(R.string.settings_lbl_locale_title),
                R.drawable.ic_parametres_langues,
                SettingsManager.getLocaleSelected().getLanguage());
        // The locale item shows the language of the currently selected locale.
        mSettingItemList.add(settingItem);

        // TUTO / HELP
        settingItem = new SettingItem(SettingItem.TypeSettingItem.TYPE_TUTO,
                getString(R.string.settings_lbl_help_title),
                R.drawable.btn_tuto);
        mSettingItemList.add(settingItem);

        // SYNCHRONIZATION
        settingItem = new SettingItem(SettingItem.TypeSettingItem.TYPE_SYNCHRO,
                mCurrentUser == null ? getString(R.string.settings_lbl_synchronization_login_title) : getString(R.string.settings_lbl_synchronization_logout_title),
                R.drawable.ic_synchro);
        // When called from onCreate, mCurrentUser has not been assigned yet and is still null, so
        // this starts as the login title until onStart corrects it.
        mSettingItemList.add(settingItem);

        // RATE APP
        settingItem = new SettingItem(SettingItem.TypeSettingItem.TYPE_RATE_APP,
                getString(R.string.settings_lbl_rate_title),
                R.drawable.ic_parametres_note);
        mSettingItemList.add(settingItem);

        // INVITE APP
        settingItem = new SettingItem(SettingItem.TypeSettingItem.TYPE_INVITE_APP,
                getString(R.string.settings_lbl_app_invites),
                R.drawable.ic_invite_friends);
        mSettingItemList.add(settingItem);

        // CONTACT
        settingItem = new SettingItem(SettingItem.TypeSettingItem.TYPE_CONTACT,
                getString(R.string.settings_lbl_contact_title),
                R.drawable.ic_parametres_mail);
        mSettingItemList.add(settingItem);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter holds SettingItem objects, so the clicked row is cast back and dispatched on
        // its type.
        SettingItem settingItem = (SettingItem) parent.getItemAtPosition(position);
        switch (settingItem.getType()) {
            case TYPE_SOUND:
                changeSoundSettingValue();
                break;
            case TYPE_LOCALE:
                displaySelectLocale();
                break;
            case TYPE_TUTO:
                displayTuto();
                break;
            case TYPE_SYNCHRO:
                synchro();
                break;
            case TYPE_RATE_APP:
                rateApp();
                break;
            case TYPE_INVITE_APP:
                inviteApp();
                break;
            case TYPE_CONTACT:
                contact();
                break;
            default:
                // Only reached for a type added to the enum without a case here; the click is
                // logged and otherwise ignored.
                AppLog.w("Warning! Unknown setting item: " + settingItem.getType());
                break;
        }
    }

    /**
     * The toggle's return value picks the label, with true showing the on label, and the loop
     * stops at the first sound item.
     */
    private void changeSoundSettingValue() {
        for (SettingItem settingItem : mSettingItemList) {
            if (settingItem.getType() == SettingItem.TypeSettingItem.TYPE_SOUND) {
                settingItem.setValue(SettingsManager.changeSoundEffectsState() ?
                        getString(R.string.settings_lbl_sound_on_action) :
                        getString(R.string.settings_lbl_sound_off_action));
                mSettingsAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Sets the synchro title from the current login state, showing logout when a user exists and
     * login otherwise.
     */
    private void changeSynchroValue() {
        for (SettingItem settingItem : mSettingItemList) {
            if (settingItem.getType() == SettingItem.TypeSettingItem.TYPE_SYNCHRO) {
                settingItem.setTitle(mCurrentUser != null ?
                        getString(R.string.settings_lbl_synchronization_logout_title) :
                        getString(R.string.settings_lbl_synchronization_login_title));
                mSettingsAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Each call creates a new dialog instance; the chosen locale comes back through
     * onSelectLocaleValidate.
     */
    private void displaySelectLocale() {
        SelectLocaleDialog selectLocaleDialog = SelectLocaleDialog.newInstance();
        selectLocaleDialog.show(getSupportFragmentManager(), TAG_SELECT_LOCALE_FRAGMENT);
    }

    private void displayTuto() {
        TutoDialog tutoDialog = TutoDialog.newInstance();
        tutoDialog.show(getSupportFragmentManager(), TAG_TUTO_FRAGMENT);
    }

    /**
     * Acts as a toggle, logging out when a user exists and otherwise opening the login screen for
     * a result.
     */
    private void synchro() {
        if (mCurrentUser != null) {
            logOutParse();
        } else {
            // The inherited flag is set before the login screen starts, and nothing in this class
            // sets it back.
            mBlockSynchroProgression = true;
            Intent intent = new Intent(this, CustomParseLoginActivity.class);
            // The request code is matched in onActivityResult.
            startActivityForResult(intent, LOGIN_REQUEST);
        }
    }

    /**
     * Clears the local user field and refreshes the title right away, so the list reads login
     * again even before any later callback.
     */
    private void logOutParse() {
        ParseUser.logOut();
        mCurrentUser = null;
        changeSynchroValue();

        // Remove Crashlytics user identifier
        Crashlytics.setUserIdentifier(null);
    }

    /**
     * When AppInviteDialog.canShow() returns false, the tap has no visible effect.
     */
    private void inviteApp() {
        String appLinkUrl = "https://fb.me/APP_LINK_ID";
        if (AppInviteDialog.canShow()) {
            AppInviteContent content = new AppInviteContent.Builder()
                    .setApplinkUrl(appLinkUrl)
                    .build();
            AppInviteDialog.show(this, content);
        }
    }

    private void contact() {
        String mailBody;
        // The body adds diagnostic lines after blank space: app version name and code, locale id
        // and ISO, SDK level and release, and device model, plus the Parse object id when a user
        // is logged in.
        if (mCurrentUser == null)
            mailBody = String.format("<br/><br/><br/><br/>=================<br/>v: %1$s (%2$d)<br/>l: %3$d (%4$s)<br/>s: %5$d (%6$s)<br/>m: %7$s<br/>=================", AppUtils.getVersionNameApp(this), AppUtils.getVersionCodeApp(this), SettingsManager.getLocaleSelected().getId(), SettingsManager.getLocaleSelected().getIso(), Build.VERSION.SDK_INT, Build.VERSION.RELEASE, Build.MODEL);
        else
            mailBody = String.format("<br/><br/><br/><br/>=================<br/>v: %1$s (%2$d)<br/>l: %3$d (%4$s)<br/>s: %5$d (%6$s)<br/>m: %7$s<br/>u: %8$s<br/>=================", AppUtils.getVersionNameApp(this), AppUtils.getVersionCodeApp(this), SettingsManager.getLocaleSelected().getId(), SettingsManager.getLocaleSelected().getIso(), Build.VERSION.SDK_INT, Build.VERSION.RELEASE, Build.MODEL, mCurrentUser.getObjectId());
        // No attachment is passed, given as the trailing null.
        sendMail(getString(R.string.variables_contact_email), getString(R.string.contact_subject), mailBody, null);
    }

    /**
     * Closes this screen and returns to the one below it.
     */
    public void backOnClick(View v) {
        finish();
    }

    @Override
    public void onSelectLocaleValidate() {
        // Update Setting Item Locale component's
        for (SettingItem settingItem : mSettingItemList) {
            // Only the first locale item is updated, then the activity is recreated.
            if (settingItem.getType() == SettingItem.TypeSettingItem.TYPE_LOCALE) {
                settingItem.setValue(SettingsManager.getLocaleSelected().getLanguage());
                mSettingsAdapter.notifyDataSetChanged();

                // Update application locale
                recreateActivity();
                break;
            }
        }
    }

    /**
     * Builds a new remote Progression on a worker thread from the local count of resolved levels,
     * then links it to the user on the main thread.
     */
    private class CreateProgressionTask extends AsyncTask<Void, Void, ParseObject> {

        @Override
        protected ParseObject doInBackground(Void... params) {
            // If the count query returns no cursor or no rows, the object is saved without an
            // index field.
            ParseObject progression = new ParseObject("Progression");

            // Get resolved level count
            Cursor cursorResolvedLevel = getContentResolver().query(Uri.parse(WAPContract.BASE_CONTENT_URI + "/parse_progression"),
                    new String[]{"COUNT(*)"},
                    "LP.STATUS = ? AND LP.LEVEL_ID = E._id AND E.PACK_ID = P._id",
                    new String[]{String.valueOf(Level.STATUS_RESOLVED)},
                    null);
            if (cursorResolvedLevel != null) {
                if (cursorResolvedLevel.getCount() > 0) {
                    // A COUNT(*) query gives one row; if there were more, each would overwrite the
                    // index and the last one would win.
                    while (cursorResolvedLevel.moveToNext()) {
                        // Add index (local) on distant user progression
                        progression.put("index", cursorResolvedLevel.getInt(cursorResolvedLevel.getColumnIndexOrThrow("COUNT(*)")));
                    }
                }
                cursorResolvedLevel.close();
            }
            return progression;
        }

        @Override
        protected void onPostExecute(ParseObject progression) {
            super.onPostExecute(progression);

            // Restrict progression access to the current user
            progression.setACL(new ParseACL(mCurrentUser));

            // Saving the user in the background also sends the newly linked progression; a failed
            // save logs the user out so the screen does not show a half-finished sync.
            mCurrentUser.put("progression", progression);
            mCurrentUser.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    dismissLoader();
                    if (e == null) {
                        Toast.makeText(SettingsActivity.this, getString(R.string.ntf_succeed_sync), Toast.LENGTH_SHORT).show();
                    } else {
                        logOutParse();
                        Toast.makeText(SettingsActivity.this, getString(R.string.ntf_failed_sync), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Reconciles the remote index, which is the number of resolved levels, with the local count.
     * If the local count is higher, the remote index is raised to it. If the remote index is
     * higher, the missing levels are written locally as resolved along with pack statuses.
     */
    private class UpdateProgressionTask extends AsyncTask<Void, Void, ParseObject> {

        @Override
        protected ParseObject doInBackground(Void... params) {
            // Without a linked progression nothing is queried, and null is returned so
            // onPostExecute only dismisses the loader.
            ParseObject progression = mCurrentUser.getParseObject("progression");
            if (progression != null) {
                // Get resolved levels
                Cursor cursorResolvedLevel = getContentResolver().query(Uri.parse(WAPContract.BASE_CONTENT_URI + "/parse_progression"),
                        new String[]{"COUNT(*)"},
                        "LP.STATUS = ? AND LP.LEVEL_ID = E._id AND E.PACK_ID = P._id",
                        new String[]{String.valueOf(Level.STATUS_RESOLVED)},
                        null);
                // Stays null when the count query returns no rows, which later counts as a local
                // count of zero.
                HashMap<String, Integer> localProgressionMap = null;
                if (cursorResolvedLevel != null) {
                    if (cursorResolvedLevel.getCount() > 0) {
                        localProgressionMap = new HashMap<>(cursorResolvedLevel.getCount());
                        while (cursorResolvedLevel.moveToNext()) {
                            // Raises the remote index only when it is missing or lower; for
                            // example, local 7 and remote 4 sets remote to 7, and that value is
                            // saved in onPostExecute.
                            if (!progression.has("index") ||
                                    (progression.has("index") && progression.getInt("index") < cursorResolvedLevel.getInt(cursorResolvedLevel.getColumnIndexOrThrow("COUNT(*)")))) {
                                // Add index on distant user progression
                                progression.put("index", cursorResolvedLevel.getInt(cursorResolvedLevel.getColumnIndexOrThrow("COUNT(*)")));
                            }

                            // Remembers the local count under the same key so it can be compared
                            // with the remote value below.
                            localProgressionMap.put("index", cursorResolvedLevel.getInt(cursorResolvedLevel.getColumnIndexOrThrow("COUNT(*)")));
                        }
                    }

                    // These start empty, so when no pull is needed the two bulk inserts below
                    // receive empty arrays.
                    ArrayList<ContentValues> contentValuesPackProgressionList = new ArrayList<>();
                    ArrayList<ContentValues> contentValuesLevelProgressionList = new ArrayList<>();

                    // The pull runs only when the remote index is strictly above the local count,
                    // or when a remote index exists and there is no local count. Equal values, or
                    // a remote index just raised from local, skip it.
                    if ((progression.has("index") && (localProgressionMap == null || !localProgressionMap.containsKey("index"))) ||
                            (progression.has("index") && localProgressionMap.containsKey("index") && progression.getInt("index") > localProgressionMap.get("index"))) {
                        // Order result to resolve first level on top
                        cursorResolvedLevel.close();
                        // All levels ordered by position only, so row n is the (n+1)th level
                        // overall across packs; the row count is compared with both counts below.
                        cursorResolvedLevel = getContentResolver().query(Uri.parse(WAPContract.BASE_CONTENT_URI + "/level"),
                                new String[]{"E._id", "E.POSITION", "E.PACK_ID"},
                                "E.PACK_ID = P._id",
                                null,
                                "E.POSITION ASC");
                        if (cursorResolvedLevel != null) {
                            if (cursorResolvedLevel.getCount() > 0) {
                                // localCount is the first row not yet resolved locally and
                                // distantCount is one past the last row the remote side has
                                // resolved.
                                int localCount = 0;
                                int distantCount = 0;
                                int tmpIdPackLastLevelResolved = -1;
                                if (localProgressionMap != null && localProgressionMap.containsKey("index"))
                                    localCount = localProgressionMap.get("index");
                                if (progression != null && progression.has("index"))
                                    distantCount = progression.getInt("index");

                                // Walks rows 0..distantCount. Example: local 2, remote 5, rows 0–3
                                // in pack A and rows 4–5 in pack B. Row 2 adds A uncompleted, rows
                                // 2–4 are marked resolved, and row 4 adds A completed and B
                                // uncompleted. At row 5 the pack is still B, so nothing is added
                                // and the walk stops.
                                int tmpCount = 0;
                                while (cursorResolvedLevel.moveToNext()) {
                                    // The first unresolved level's pack is marked uncompleted and
                                    // becomes the pack being tracked for later changes.
                                    if (tmpCount == localCount) {
                                        tmpIdPackLastLevelResolved = cursorResolvedLevel.getInt(cursorResolvedLevel.getColumnIndexOrThrow("PACK_ID"));

                                        ContentValues cvPackProgression = new ContentValues(2);
                                        cvPackProgression.put("PACK_ID", tmpIdPackLastLevelResolved);
                                        cvPackProgression.put("STATUS", Pack.STATUS_UNCOMPLETED);
                                        contentValuesPackProgressionList.add(cvPackProgression);
                                    }

                                    // Each row in [localCount, distantCount) becomes a resolved
                                    // level entry.
                                    if (tmpCount >= localCount && tmpCount < distantCount) {
                                        ContentValues cvLevelProgression = new ContentValues(2);
                                        cvLevelProgression.put("LEVEL_ID", cursorResolvedLevel.getInt(cursorResolvedLevel.getColumnIndexOrThrow("_id")));
                                        cvLevelProgression.put("STATUS", Level.STATUS_RESOLVED);
                                        contentValuesLevelProgressionList.add(cvLevelProgression);

                                        // Crossing into a new pack means the tracked pack is
                                        // complete and the new one has started, so both entries
                                        // are queued in that order.
                                        if (tmpIdPackLastLevelResolved != cursorResolvedLevel.getInt(cursorResolvedLevel.getColumnIndexOrThrow("PACK_ID"))) {
                                            ContentValues cvPackProgression = new ContentValues(2);
                                            cvPackProgression.put("PACK_ID", tmpIdPackLastLevelResolved);
                                            cvPackProgression.put("STATUS", Pack.STATUS_COMPLETED);
                                            contentValuesPackProgressionList.add(cvPackProgression);

                                            cvPackProgression = new ContentValues(2);
                                            cvPackProgression.put("PACK_ID", cursorResolvedLevel.getInt(cursorResolvedLevel.getColumnIndexOrThrow("PACK_ID")));
                                            cvPackProgression.put("STATUS", Pack.STATUS_UNCOMPLETED);
                                            contentValuesPackProgressionList.add(cvPackProgression);

                                            tmpIdPackLastLevelResolved = cursorResolvedLevel.getInt(cursorResolvedLevel.getColumnIndexOrThrow("PACK_ID"));
                                        }
                                    } else if (tmpCount == distantCount) {
                                        // The first level beyond the remote count may start a new
                                        // pack, which also closes the previous one.
                                        if (tmpIdPackLastLevelResolved != cursorResolvedLevel.getInt(cursorResolvedLevel.getColumnIndexOrThrow("PACK_ID"))) {
                                            ContentValues cvPackProgression = new ContentValues(2);
                                            cvPackProgression.put("PACK_ID", tmpIdPackLastLevelResolved);
                                            cvPackProgression.put("STATUS", Pack.STATUS_COMPLETED);
                                            contentValuesPackProgressionList.add(cvPackProgression);

                                            cvPackProgression = new ContentValues(2);
                                            cvPackProgression.put("PACK_ID", cursorResolvedLevel.getInt(cursorResolvedLevel.getColumnIndexOrThrow("PACK_ID")));
                                            cvPackProgression.put("STATUS", Pack.STATUS_UNCOMPLETED);
                                            contentValuesPackProgressionList.add(cvPackProgression);
                                        }
                                        // Rows after the remote count are never needed, so the
                                        // walk ends here.
                                        break;
                                    }

                                    tmpCount++;
                                }
                            }
                            cursorResolvedLevel.close();
                        }
                    }

                    // Lists are copied into arrays because bulkInsert takes ContentValues[]; pack
                    // entries are inserted first and level entries second.
                    ContentValues[] contentValuesPackProgressionArray = new ContentValues[contentValuesPackProgressionList.size()];
                    contentValuesPackProgressionList.toArray(contentValuesPackProgressionArray);

                    ContentValues[] contentValuesLevelProgressionArray = new ContentValues[contentValuesLevelProgressionList.size()];
                    contentValuesLevelProgressionList.toArray(contentValuesLevelProgressionArray);

                    // Save packs progression (distant => local)
                    AppController.getInstance().getContentResolver().bulkInsert(Uri.parse(WAPContract.BASE_CONTENT_URI + "/pack_progression"), contentValuesPackProgressionArray);
                    // Save levels result (distant => local)
                    AppController.getInstance().getContentResolver().bulkInsert(Uri.parse(WAPContract.BASE_CONTENT_URI + "/level_progression"), contentValuesLevelProgressionArray);

                    cursorResolvedLevel.close();
                }
            }
            // The same object, possibly with a raised index, is passed to onPostExecute to be
            // saved.
            return progression;
        }

        @Override
        protected void onPostExecute(ParseObject progression) {
            super.onPostExecute(progression);

            // Saves the remote progression even when only the pull side changed, and logs out if
            // that save fails.
            if (progression != null) {
                progression.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        dismissLoader();
                        if (e == null) {
                            Toast.makeText(SettingsActivity.this, getString(R.string.ntf_succeed_sync), Toast.LENGTH_SHORT).show();
                        } else {
                            logOutParse();
                            Toast.makeText(SettingsActivity.this, getString(R.string.ntf_failed_sync), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } else {
                dismissLoader();
            }
        }
    }
}
