/*
 * Provides three debug screens chosen by an int extra: one edits the player's hint count, one
 * rewrites level progression up to a chosen pack and level, and one scans locale, pack and level
 * data and prints any inconsistencies. The levels screen loads packs through a CursorLoader, then
 * ParseCursorTask attaches each pack's levels off the main thread and fills the spinners.
 * UpdateProgressionTask later reads the same pack list and the two selected spinner positions. The
 * data check runs in CheckDataTask, which streams one message per publishProgress call to a
 * scrolling console TextView.
 */
package com.lanrevio.mathacademy.debug;

import android.database.Cursor;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrevio.mathacademy.BaseActivity;
import com.lanrevio.mathacademy.R;
import com.lanrevio.mathacademy.common.profile.ProfileManager;
import com.lanrevio.mathacademy.database.WAPContract;
import com.lanrevio.mathacademy.manager.PlayerManager;
import com.lanrevio.mathacademy.model.Level;
import com.lanrevio.mathacademy.model.Locale;
import com.lanrevio.mathacademy.model.MathExpr;
import com.lanrevio.mathacademy.model.Pack;
import com.lanrevio.mathacademy.utils.AppLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This activity is here to manage the debug
 */
public class DebugActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Intent extra key whose int value picks the screen: 1 for hints, 2 for levels, 3 for the data
     * check; a missing extra or 0 leaves no layout set.
     */
    public static final String EXTRA_KEY_DEBUG_TYPE = "type";
    private static final int PACK_LIST_LOADER_ID = 1;

    /**
     * Stays 0 unless the launching intent carries EXTRA_KEY_DEBUG_TYPE, which onCreate treats as
     * "nothing to show".
     */
    private int mDebugType = 0;
    /**
     * Filled by ParseCursorTask in POSITION order, so an index here matches the same index in
     * mPackNameList and in the pack spinner.
     */
    private List<Pack> mPackList;
    private List<String> mPackNameList;
    private List<String> mLevelNameList;
    private Spinner mPackSpinner;
    private Spinner mLevelSpinner;
    private ArrayAdapter<String> mPackAdapter;
    private ArrayAdapter<String> mLevelAdapter;
    /**
     * Spinner indexes that UpdateProgressionTask reads as "packs before this one" and "levels
     * before this one" within the selected pack.
     */
    private int mPositionPackSelected;
    private int mPositionLevelSelected;

    private TextView mDebugTextView;
    private StringBuilder mDebugStringBuilder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The extra is read only when present, so a missing key keeps the default 0 rather than
        // relying on getIntExtra's fallback.
        if (this.getIntent().getExtras() != null && this.getIntent().getExtras().containsKey(EXTRA_KEY_DEBUG_TYPE)) {
            mDebugType = this.getIntent().getIntExtra(EXTRA_KEY_DEBUG_TYPE, 0);
        }

        // Returns before any setContentView, so the activity stays open with no layout of its own.
        if (mDebugType == 0) {
            AppLog.w("No debug type");
            return;
        }

        // Values other than 1, 2 and 3 fall to default and also set no layout.
        switch (mDebugType) {
            case 1:
                onCreateManageHints();
                break;
            case 2:
                onCreateManageLevels();
                break;
            case 3:
                onCreateCheckData();
                break;
            default:
                break;
        }
    }

    /**
     * Click handler for the back control in each debug layout; it only closes the activity.
     */
    public void backOnClick(View v) {
        finish();
    }

    private void onCreateManageHints() {
        setContentView(R.layout.debug_manage_hints_activity);

        ((TextView) findViewById(R.id.title_header_tv)).setText("Manage hints");

        // get count hint info
        final TextView countHint = (TextView) findViewById(R.id.tv_count_hint);
        // Index 2 of the compound drawables is the right-hand one; mutate() gives this view its
        // own drawable state so the yellow tint does not spread to other users of the same
        // resource.
        countHint.getCompoundDrawables()[2].mutate().setColorFilter(getResources().getColor(R.color.yellow), PorterDuff.Mode.MULTIPLY);
        countHint.setText(String.valueOf(PlayerManager.getIndications()));

        findViewById(R.id.bt_debit_hint).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When debiting five fails, the whole current count is debited instead, so a tap
                // with fewer than five hints still empties them.
                if (!PlayerManager.debitIndications(5)) {
                    PlayerManager.debitIndications(PlayerManager.getIndications());
                }
                countHint.setText(String.valueOf(PlayerManager.getIndications()));
            }
        });

        findViewById(R.id.bt_credit_hint).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayerManager.creditIndication(5);
                countHint.setText(String.valueOf(PlayerManager.getIndications()));
            }
        });

        findViewById(R.id.bt_init_hint).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Credits the gap between the profile's initial count and the current count; the
                // amount is negative when the player holds more, e.g. initial 3 and held 10 gives
                // a credit of -7.
                PlayerManager.creditIndication(ProfileManager.getInitialIndications()-PlayerManager.getIndications());
                countHint.setText(String.valueOf(PlayerManager.getIndications()));
            }
        });

        findViewById(R.id.bt_remove_all_hint).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayerManager.debitIndications(PlayerManager.getIndications());
                countHint.setText(String.valueOf(PlayerManager.getIndications()));
            }
        });

        findViewById(R.id.bt_add_100_hints).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayerManager.creditIndication(100);
                countHint.setText(String.valueOf(PlayerManager.getIndications()));
            }
        });
    }


    /**
     * Sets up the two spinners and their adapters before starting the loader, because
     * ParseCursorTask and the pack listener write into the lists these adapters wrap.
     */
    private void onCreateManageLevels() {
        setContentView(R.layout.debug_manage_levels_activity);

        ((TextView) findViewById(R.id.title_header_tv)).setText("Manage levels");

        mPackSpinner = (Spinner) findViewById(R.id.pack_spinner);
        mLevelSpinner = (Spinner) findViewById(R.id.level_spinner);

        // The adapters are built over these exact list objects, so later code clears and refills
        // them in place and then calls notifyDataSetChanged.
        mPackList = new ArrayList<>();
        mPackNameList = new ArrayList<>();
        mLevelNameList = new ArrayList<>();

        // set level adapter
        mLevelAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, mLevelNameList);
        mLevelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mLevelSpinner.setAdapter(mLevelAdapter);
        mLevelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only the index is kept; nothing else changes until the unlock button is pressed.
                mPositionLevelSelected = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // set pack adapter
        mPackAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, mPackNameList);
        mPackAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mPackSpinner.setAdapter(mPackAdapter);
        mPackSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Fires for the initial selection after the pack list is filled, so the level
                // spinner gets populated without any user action.
                AppLog.d("pack selected: " + mPackList.get(position).getName());

                mPositionPackSelected = position;
                // Rebuilds the level labels from the pack's level count, e.g. a pack with 10
                // levels gives "Level 1" to "Level 10".
                mLevelNameList.clear();
                for (int i = 0; i < mPackList.get(position).getLevels().size(); i++) {
                    mLevelNameList.add("Level " + (i + 1));
                }
                mLevelAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // set click listener
        findViewById(R.id.unlock_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A new task instance per click, since an AsyncTask can be executed only once.
                new UpdateProgressionTask().execute();
            }
        });

        // load all pack progression

        getSupportLoaderManager().initLoader(PACK_LIST_LOADER_ID, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Shows the loading indicator; onLoadFinished dismisses it when the cursor arrives.
        displayLoader();
        CursorLoader cursorLoader = null;
        switch (id) {
            case PACK_LIST_LOADER_ID:
                // The projection's subquery counts levels per pack and refers to the pack table as
                // P, exposing the result under the alias COUNT_LEVEL_BY_PACK that getPacks reads.
                cursorLoader = new CursorLoader(this,
                        Uri.parse(WAPContract.BASE_CONTENT_URI+"/pack"),
                        new String[]{
                                "_id",
                                "SIZE",
                                "POINTS",
                                "POSITION",
                                "STATUS",
                                "(SELECT COUNT(*) FROM LEVEL E WHERE E.PACK_ID = P._id) as COUNT_LEVEL_BY_PACK"
                        },
                        null,
                        null,
                        "POSITION ASC");
                break;
            default:
                // Only PACK_LIST_LOADER_ID is handled.
                throw new UnsupportedOperationException("Unknown loader id: "+id);
        }

        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        dismissLoader();
        if (loader.getId() == PACK_LIST_LOADER_ID) {
            // The cursor is parsed off the main thread because each pack then needs its own level
            // query.
            new ParseCursorTask().execute(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Turns the pack cursor into Pack objects with their levels attached, then publishes them to
     * the spinner lists on the main thread.
     */
    private class ParseCursorTask extends AsyncTask<Cursor, Void, List<Pack>> {

        @Override
        protected List<Pack> doInBackground(Cursor... params) {
            // getPacks also marks pack availability, so the packs arrive here already in POSITION
            // order.
            List<Pack> packs = getPacks(params[0]);

            for (Pack pack : packs) {
                // One query per pack, ordered by POSITION so the running counter below matches the
                // stored order.
                Cursor levelCursor = getContentResolver().query(Uri.parse(WAPContract.BASE_CONTENT_URI+ "/level_progression"), null, "PACK_ID = ?", new String[] {String.valueOf(pack.getId())}, "POSITION ASC");
                // Starts at 0 and is incremented before use, so the first level gets position 1.
                int position = 0;
                while(levelCursor.moveToNext()) {
                    position++;
                    Level level = new Level(
                            levelCursor.getInt(levelCursor.getColumnIndexOrThrow("_id")),
                            levelCursor.getString(levelCursor.getColumnIndexOrThrow("GRID")),
                            levelCursor.getString(levelCursor.getColumnIndexOrThrow("ANSWERS")),
                            levelCursor.getInt(levelCursor.getColumnIndexOrThrow("STATUS")),
                            levelCursor.getInt(levelCursor.getColumnIndexOrThrow("INDICATIONS")),
                            levelCursor.getFloat(levelCursor.getColumnIndexOrThrow("FIND_BY")),
                            levelCursor.getString(levelCursor.getColumnIndexOrThrow("SOLUTION")), levelCursor.getInt(levelCursor.getColumnIndexOrThrow("SOLUTION_USED")) == 1);
                    level.setPosition(position);

                    // The first level of a pack is available, and each later level only if the one
                    // added just before it is resolved.
                    if (pack.getLevels().size() == 0 || (pack.getLevels().size() > 0 && pack.getLevels().get(pack.getLevels().size()-1).isResolved())) {
                        level.setAvailable(true);
                    }

                    pack.addLevel(level);
                }
                // Closed here because the query was opened in this task; the outer pack cursor
                // belongs to the loader.
                levelCursor.close();
            }

            return packs;
        }

        @Override
        protected void onPostExecute(List<Pack> packs) {
            // Runs on the main thread, so the shared lists and adapter are changed only there.
            mPackList.clear();
            mPackList.addAll(packs);
            mPackNameList.clear();
            for (Pack pack : mPackList) {
                // Labels are one-based, e.g. a pack at position 0 named "Basics" shows as "1 -
                // Basics".
                mPackNameList.add((pack.getPosition() + 1) + " - " + pack.getName());
            }

            mPackAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Wipes all stored progression and then writes back progress up to the selected pack and
     * level; the indicator is shown before and dismissed after.
     */
    private class UpdateProgressionTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            displayLoader();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Both progression tables are emptied first, so only what the loops below save remains
            // afterwards.
            getContentResolver().delete(Uri.parse(WAPContract.BASE_CONTENT_URI+ "/level_progression"), null, null);
            getContentResolver().delete(Uri.parse(WAPContract.BASE_CONTENT_URI+ "/pack_progression"), null, null);

            // Every pack before the selected one has each level's status reset to unresolved
            // before setResolved runs, and the pack likewise before setCompleted.
            for (int i = 0; i < mPositionPackSelected; i++) {
                for (Level level : mPackList.get(i).getLevels()) {
                    level.setStatus(Level.STATUS_UNRESOLVED);
                    level.setResolved();
                }
                mPackList.get(i).setStatus(Pack.STATUS_UNCOMPLETED);
                mPackList.get(i).setCompleted();
            }

            // Within the selected pack only levels before the selected index are resolved, e.g.
            // choosing "Level 3" resolves indexes 0 and 1.
            for (int i = 0; i < mPositionLevelSelected; i++) {
                mPackList.get(mPositionPackSelected).getLevels().get(i).setStatus(Level.STATUS_UNRESOLVED);
                mPackList.get(mPositionPackSelected).getLevels().get(i).setResolved();
            }

            // With pack 0 and level 0 selected nothing is saved, leaving the progression tables
            // empty; otherwise the selected pack is stored as uncompleted. Example: pack index 2,
            // level index 3 completes packs 0 and 1, resolves three levels of pack 2 and saves
            // pack 2.
            if (mPositionPackSelected != 0 || mPositionLevelSelected != 0) {
                mPackList.get(mPositionPackSelected).setStatus(Pack.STATUS_UNCOMPLETED);
                mPackList.get(mPositionPackSelected).saveProgression();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            dismissLoader();
            Toast.makeText(DebugActivity.this, "Done!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The console TextView and its buffer must exist before CheckDataTask starts, since its
     * progress updates write into them.
     */
    private void onCreateCheckData() {
        setContentView(R.layout.debug_check_data_activity);

        ((TextView) findViewById(R.id.title_header_tv)).setText("Check data");

        mDebugTextView = (TextView) findViewById(R.id.tv_debug);
        mDebugTextView.setMovementMethod(new ScrollingMovementMethod());
        mDebugStringBuilder = new StringBuilder();

        new CheckDataTask().execute();
    }

    /**
     * Appends the line to the buffer and resets the whole text each time, so it must run on the
     * main thread; it also mirrors the line to the debug log.
     */
    private void addConsoleText(String text) {
        mDebugStringBuilder.append(text);
        mDebugStringBuilder.append(System.getProperty("line.separator"));
        mDebugTextView.setText(mDebugStringBuilder.toString());

        AppLog.d(text);
    }

    /**
     * Runs three checks in order (locales, packs, levels), each reporting errors and ending with
     * "--> No error" when its own hasError flag stayed false.
     */
    private class CheckDataTask extends AsyncTask<Void, String, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            boolean hasError;

            // loading locales
            Cursor cursor = getContentResolver().query(Uri.parse(WAPContract.BASE_CONTENT_URI+ "/locale"), null, null, null, "POSITION ASC");
            // Locales are read once and reused by all three sections.
            List<Locale> locales = new ArrayList<>(cursor.getCount());
            while(cursor.moveToNext()) {
                Locale locale = new Locale(
                        cursor.getInt(cursor.getColumnIndexOrThrow("_id")),
                        cursor.getString(cursor.getColumnIndexOrThrow("ISO")),
                        cursor.getString(cursor.getColumnIndexOrThrow("LANGUAGE")));
                locales.add(locale);
            }
            cursor.close();

            // checking locale
            publishProgress("### Check locales ###");
            hasError = false;
            for (Locale locale : locales) {
                // Any language name longer than 20 characters is reported, but checking continues.
                if (locale.getLanguage().length() > 20) {
                    hasError = true;
                    publishProgress(String.format("--> locale id #%d: langugage > 20 characters (%s)", locale.getId(), locale.getLanguage()));

                }

                // Accepts two lowercase letters with an optional dash and two uppercase letters,
                // e.g. "fr" and "fr-CA" pass while "FR" or "fr_CA" are reported.
                if (!locale.getIso().matches("[a-z]{2}(-[A-Z]{2})?")) {
                    hasError = true;
                    publishProgress(String.format("--> locale id #%d: iso malformed (%s)", locale.getId(), locale.getIso()));
                }

                cursor = getContentResolver().query(Uri.parse(WAPContract.BASE_CONTENT_URI+"/pack"),
                        new String[]{
                                "_id",
                                "SIZE",
                                "POINTS",
                                "POSITION",
                                "STATUS",
                                "(SELECT COUNT(*) FROM LEVEL E WHERE E.PACK_ID = P._id) as COUNT_LEVEL_BY_PACK"
                        }, null, null,
                        "POSITION ASC");

                // An empty pack result for the query is reported against the current locale.
                if (cursor.getCount() == 0) {
                    hasError = true;
                    publishProgress(String.format("--> locale id #%d has no pack (%s)", locale.getId(), locale.getLanguage()));
                }

                cursor.close();
            }

            if (!hasError) {
                publishProgress("--> No error");
            }

            // checking pack
            hasError = false;
            // The empty message becomes a blank console line separating sections.
            publishProgress("");
            publishProgress("### Check packs ###");
            for (Locale locale : locales) {

                cursor = getContentResolver().query(Uri.parse(WAPContract.BASE_CONTENT_URI+"/pack"),
                        new String[]{
                                "_id",
                                "SIZE",
                                "POINTS",
                                "POSITION",
                                "STATUS",
                                "(SELECT COUNT(*) FROM LEVEL E WHERE E.PACK_ID = P._id) as COUNT_LEVEL_BY_PACK"
                        }, null, null,
                        "POSITION ASC");

                // Each row is checked independently, so one pack can produce several messages.
                while (cursor.moveToNext()) {
                    Pack pack = new Pack(
                            cursor.getInt(cursor.getColumnIndexOrThrow("_id")),
                            cursor.getInt(cursor.getColumnIndexOrThrow("SIZE")),
                            cursor.getInt(cursor.getColumnIndexOrThrow("POINTS")),
                            cursor.getInt(cursor.getColumnIndexOrThrow("STATUS")),
                            cursor.getInt(cursor.getColumnIndexOrThrow("POSITION")));
                    pack.setCountLevelInPack(cursor.getInt(cursor.getColumnIndexOrThrow("COUNT_LEVEL_BY_PACK")));

                    if (pack.getName().length() > 40) {
                        hasError = true;
                        publishProgress(String.format("--> pack id #%d: name > 40 characters (%s)(locale: %s)", pack.getId(), pack.getName(), locale.getLanguage()));
                    }

                    if (pack.getSize() < 2) {
                        hasError = true;
                        publishProgress(String.format("--> pack id #%d: grid size < 2 (%d)(locale: %s)", pack.getId(), pack.getSize(), locale.getLanguage()));
                    }

                    if (pack.getPoints() <= 0) {
                        hasError = true;
                        publishProgress(String.format("--> pack id #%d: points <= 0 (%d)(locale: %s)", pack.getId(), pack.getPoints(), locale.getLanguage()));
                    }

                    // first two packs must hold 10 levels, the following ones 20
                    if (!((pack.getPosition() != 0 && pack.getPosition() != 1 || pack.getCountLevelInPack() == 10)
                            && (pack.getPosition() <= 1 || pack.getCountLevelInPack() == 20))) {
                        hasError = true;
                        publishProgress(String.format("--> pack id #%d (position %d): incorrect count level (%d)(locale: %s)", pack.getId(), pack.getPosition(), pack.getCountLevelInPack(), locale.getLanguage()));
                    }
                }

                cursor.close();
            }

            if (!hasError) {
                publishProgress("--> No error");
            }

            // checking levels
            hasError = false;
            publishProgress("");
            publishProgress("### Check levels ###");
            for (Locale locale : locales) {
                cursor = getContentResolver().query(Uri.parse(WAPContract.BASE_CONTENT_URI+"/pack"),
                        new String[]{
                                "_id",
                                "SIZE",
                                "POINTS",
                                "POSITION",
                                "STATUS",
                                "(SELECT COUNT(*) FROM LEVEL E WHERE E.PACK_ID = P._id) as COUNT_LEVEL_BY_PACK"
                        }, null, null,
                        "POSITION ASC");

                // Packs are collected first and the cursor closed before per-pack level queries
                // open their own cursors.
                List<Pack> packList = new ArrayList<>(cursor.getCount());
                while(cursor.moveToNext()) {
                    Pack pack = new Pack(
                            cursor.getInt(cursor.getColumnIndexOrThrow("_id")),
                            cursor.getInt(cursor.getColumnIndexOrThrow("SIZE")),
                            cursor.getInt(cursor.getColumnIndexOrThrow("POINTS")),
                            cursor.getInt(cursor.getColumnIndexOrThrow("STATUS")),
                            cursor.getInt(cursor.getColumnIndexOrThrow("POSITION")));
                    pack.setCountLevelInPack(cursor.getInt(cursor.getColumnIndexOrThrow("COUNT_LEVEL_BY_PACK")));
                    packList.add(pack);
                }
                cursor.close();

                for (Pack pack : packList) {

                    Cursor levelCursor = getContentResolver().query(Uri.parse(WAPContract.BASE_CONTENT_URI+ "/level_progression"), null, "PACK_ID = ?", new String[] {String.valueOf(pack.getId())}, "POSITION ASC");
                    // Same one-based numbering as in ParseCursorTask.
                    int position = 0;
                    while(levelCursor.moveToNext()) {
                        position++;
                        Level level = new Level(
                                levelCursor.getInt(levelCursor.getColumnIndexOrThrow("_id")),
                                levelCursor.getString(levelCursor.getColumnIndexOrThrow("GRID")),
                                levelCursor.getString(levelCursor.getColumnIndexOrThrow("ANSWERS")),
                                levelCursor.getInt(levelCursor.getColumnIndexOrThrow("STATUS")),
                                levelCursor.getInt(levelCursor.getColumnIndexOrThrow("INDICATIONS")),
                                levelCursor.getFloat(levelCursor.getColumnIndexOrThrow("FIND_BY")),
                                levelCursor.getString(levelCursor.getColumnIndexOrThrow("SOLUTION")), levelCursor.getInt(levelCursor.getColumnIndexOrThrow("SOLUTION_USED")) == 1);
                        level.setPosition(position);

                        // checking grid size
                        boolean isSquareMatrix = true;
                        // Every row whose length differs from the row count produces its own
                        // message, e.g. three rows where one has two cells gives one message.
                        for (int i = 0; i < level.getGrid().length; i++) {
                            if (level.getGrid()[i].length != level.getGrid().length) {
                                hasError = true;
                                isSquareMatrix = false;

                                publishProgress(String.format("--> level id #%d: grid is not a square matrix (%s)(locale: %s - pack: %s)", level.getId(), level.getGridJson(), locale.getLanguage(), pack.getName()));
                            }
                        }

                        // The size comparison runs only for square grids, so a malformed grid is
                        // not reported twice.
                        if (isSquareMatrix && pack.getSize() != level.getGrid().length) {
                            hasError = true;
                            publishProgress(String.format("--> level id #%d: level grid size incorrect with pack grid size (%d / %d)(locale: %s - pack: %s)", level.getId(), pack.getSize(), level.getGrid().length, locale.getLanguage(), pack.getName()));
                        }

                        // checking same characters
                        List<String> gridCharList = new ArrayList<>(pack.getSize()*pack.getSize());
                        List<String> wrodCharList = new ArrayList<>(pack.getSize()*pack.getSize());
                        // building grid char list
                        for (int i = 0; i < level.getGrid().length; i++) {
                            for (int j = 0; j < level.getGrid()[i].length; j++) {
                                gridCharList.add(level.getGrid()[i][j]);
                            }
                        }
                        // building word char list
                        for (String answer : level.getAnswersArray()) {
                            wrodCharList.addAll(MathExpr.getOperandOperatorList(answer));
                        }

                        // ordering lists
                        Collections.sort(gridCharList);
                        Collections.sort(wrodCharList);

                        // A size mismatch is reported instead of comparing contents, since the
                        // comparison would run off the shorter list.
                        if (gridCharList.size() == wrodCharList.size()) {
                            boolean isSameCharacter = true;
                            for (int i = 0; i < gridCharList.size(); i++) {
                                // Tokens match ignoring case, and the first difference ends the
                                // scan.
                                if (!gridCharList.get(i).equalsIgnoreCase(wrodCharList.get(i))) {
                                    isSameCharacter = false;
                                    break;
                                }
                            }

                            if (!isSameCharacter) {
                                hasError = true;
                                publishProgress(String.format("--> level id #%d: words and grid have different character (locale: %s - pack: %s)", level.getId(), locale.getLanguage(), pack.getName()));
                            }
                        } else {
                            hasError = true;
                            publishProgress(String.format("--> level id #%d: word characters length different of grid character lenght (%d / %d)(locale: %s - pack: %s)", level.getId(), gridCharList.size(), wrodCharList.size(), locale.getLanguage(), pack.getName()));
                        }

                        // check find by value
                        if (level.getFindBy() < 0) {
                            hasError = true;
                            publishProgress(String.format("--> level id #%d: incorrect value for \"Find by\" (%f)", level.getId(), level.getFindBy(), locale.getLanguage(), pack.getName()));
                        }
                    }

                    levelCursor.close();
                }

            }

            if (!hasError) {
                publishProgress("--> No error");
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);

            // Each publishProgress call here passes a single string, so only the first value is
            // appended.
            addConsoleText(values[0]);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Runs after all three sections, adding a blank line and the final marker.
            addConsoleText("");
            addConsoleText("Finish!");
        }
    }

    /**
     * Transform cursor to list of pack
     * Don't close cursor
     * @param cursor
     * @return The list of packs
     */
    private List<Pack> getPacks(Cursor cursor) {
        // The capacity is a hint only; rows are added as the cursor is walked.
        List<Pack> packs = new ArrayList<>(cursor.getCount());

        Pack pack;
        // A loader may hand the same cursor over again, already read to its end.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            pack = new Pack(
                    cursor.getInt(cursor.getColumnIndexOrThrow("_id")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("SIZE")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("POINTS")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("STATUS")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("POSITION")));
            pack.setCountLevelInPack(cursor.getInt(cursor.getColumnIndexOrThrow("COUNT_LEVEL_BY_PACK")));

            // The first pack is always available, and each later one only if the pack just before
            // it is completed, e.g. packs A, B, C with A completed and B not makes A and B
            // available and C not.
            if (packs.size() == 0 || (packs.size() > 0 && packs.get(packs.size()-1).isCompleted())) {
                pack.setAvailable(true);
            }

            packs.add(pack);
        }

        return packs;
    }
}
