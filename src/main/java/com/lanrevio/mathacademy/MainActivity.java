/*
 * Home screen that, on creation, starts a background data thread behind a blocking loader and
 * waits for its result, which arrives as a message on the handler created here. Only a successful
 * or already-current result moves on to load pack progression through a cursor loader, store the
 * advertising id and offer a cross promo; an error result shows a dialog that closes the screen.
 * Pause, resume and destroy are passed on to the data thread. Returning from the play or settings
 * screens reloads progression, may relabel the buttons in a new language, and lets the cross promo
 * be tried again once fragments resume.
 */
package com.lanrevio.mathacademy;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.parse.ParseAnalytics;
import com.parse.ParseInstallation;
import com.lanrevio.mathacademy.common.crosspromo.CrossPromo;
import com.lanrevio.mathacademy.common.crosspromo.CrossPromoManager;
import com.lanrevio.mathacademy.common.profile.ProfileManager;
import com.lanrevio.mathacademy.common.tag.TagsManager;
import com.lanrevio.mathacademy.database.WAPContract;
import com.lanrevio.mathacademy.dialog.CrossPromoDialog;
import com.lanrevio.mathacademy.manager.AppManager;
import com.lanrevio.mathacademy.manager.PlayerManager;
import com.lanrevio.mathacademy.manager.SettingsManager;
import com.lanrevio.mathacademy.model.Level;
import com.lanrevio.mathacademy.model.Locale;
import com.lanrevio.mathacademy.model.Pack;
import com.lanrevio.mathacademy.thread.DataThread;
import com.lanrevio.mathacademy.utils.AppLog;
import com.lanrevio.mathacademy.utils.AppUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class MainActivity extends InAppActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Preference flag set only after the advertising id was handed to the installation record, so
     * later loads skip that work.
     */
    private static final String PREF_ADVERTISING_ID_SAVED_ON_PARSE = "advertising_id_saved_on_parse";
    /**
     * Holds the version code last reported for conversion tracking; a missing value reads as -1,
     * so the first resume always reports.
     */
    private static final String PREF_LAST_RECORDED_VERSION_KEY = "last_recorded_app_version";

    /**
     * ID for the cursor loader use to get the progression information
     */
    private static final int PROGRESSION_LOADER_ID = 1;

    /**
     * Tag for the dialog cross promo
     */
    private static final String TAG_DIALOG_CROSS_PROMO = "dialog_cross_promo";

    /**
     * Thread used to load the data
     */
    private DataThread mDataThread;

    private DrawerLayout mDrawerLayout;
    private ListView mDebugMenu;

    /**
     * Created in onCreate on the main thread, so the data thread's messages are handled on the UI
     * thread.
     */
    private ThreadHandler mThreadHandler;
    private TextView mPackLevelProgressionTextView;
    private TextView mPointsTextView;
    private TextView mCountIndicationsTextView;
    /**
     * Kept as a field because onActivityResult relabels it after a language change.
     */
    private Button playButton;

    /**
     * Indicate whether the cross promo has been display to the user
     */
    private boolean mCrossPromoDisplayed;

    /**
     * Indicate if we can display cross promo. It is set when coming back from another
     * activity so that the cross promo is displayed in 'onResumeFragments'.
     */
    private boolean mCanShowCrossPromo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ParseAnalytics.trackAppOpenedInBackground(getIntent());

        // Initialize debug part for the activity
        onCreateDebug();

        playButton = (Button) findViewById(R.id.play_btn);

        mThreadHandler = new ThreadHandler(MainActivity.this);


        // The progression UI, advertising id and cross promo wait until the handler reports the
        // data thread's result.
        startDataThread();
    }

    /**
     * Called only from the handler, once the data is loaded or already current, never after a data
     * error.
     */
    protected void onCreateAfterDataThread(){
        // Update the progression UI
        updateProgressionUI();

        // Save the advertising id
        saveAdvertisingId();

        // Display the cross promo
        displayCrossPromo();
    }

    /**
     * Start {@link DataThread}
     */
    private void startDataThread() {
        // The loader is dismissed by the handler when the thread reports back, whatever the
        // result.
        displayLoader(getString(R.string.ntf_loading_data), false);
        mDataThread = new DataThread(mThreadHandler);
        mDataThread.start();
    }

    /**
     * Init/ReInit the progression loader and update the progression UI
     */
    private void updateProgressionUI() {
        // initLoader would reuse an existing loader and hand back its cached cursor, so later
        // calls restart it to run the query again on current data.
        if (getSupportLoaderManager().getLoader(PROGRESSION_LOADER_ID) == null) {
            getSupportLoaderManager().initLoader(PROGRESSION_LOADER_ID, null, this);
        } else {
            getSupportLoaderManager().restartLoader(PROGRESSION_LOADER_ID, null, this);
        }
    }

    /**
     * Update the label of the last unlocked pack
     */
    private void updatePackLevelProgressionTextView(int idLastPackUnlocked) {
        if (mPackLevelProgressionTextView == null) {
            mPackLevelProgressionTextView = (TextView) findViewById(R.id.pack_level_progression_tv);
        }

        if (idLastPackUnlocked != -1) {
            mPackLevelProgressionTextView.setText(String.format("%s", Pack.getPackName(MainActivity.this, idLastPackUnlocked)));
        } else {
            mPackLevelProgressionTextView.setText("");
        }

    }

    /**
     * Update the label of the number of points
     * @param points Number of points to display
     */
    private void updatePointsTextView(int points){
        if(mPointsTextView==null){
            mPointsTextView = (TextView) findViewById(R.id.points_tv);
        }
        // Zero or negative totals show an empty label instead of a number.
        if(points>0){
            mPointsTextView.setText(String.format("%d", points));
        }else{
            mPointsTextView.setText("");
        }
    }

    /**
     * Display the cross promo
     */
    private void displayCrossPromo() {

        // Set before the image request starts, so calls from onResumeFragments while the image
        // loads cannot open a second request or dialog.
        if (!mCrossPromoDisplayed) {
            final CrossPromo crossPromo = CrossPromoManager.getCrossPromo();
            if (crossPromo != null) {
                mCrossPromoDisplayed = true;
                ImageLoader imageLoader = AppController.getInstance().getImageLoader();
                // Volley may call onResponse first with no bitmap when the image is not cached yet
                // and again once it arrives, so the dialog is shown only when a bitmap is present;
                // 0, 0 asks for the image without a size limit.
                imageLoader.get(crossPromo.getUrlImage(), new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        try {
                            Bitmap bitmap = response.getBitmap();
                            if (bitmap != null) {
                                CrossPromoDialog crossPromoDialog = CrossPromoDialog.newInstance(crossPromo);
                                crossPromoDialog.show(getSupportFragmentManager(), TAG_DIALOG_CROSS_PROMO);
                            }
                        } catch (Exception e) {
                            // Any failure while creating or showing the dialog is printed and
                            // dropped; the flag stays set, so no second attempt follows.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Clearing the flag lets the next return from another screen try the cross
                        // promo again.
                        mCrossPromoDisplayed = false;
                    }
                }, 0, 0);
            }
        }
    }

    /**
     * Shows the player's indication count only while a profile is selected and hides the label
     * otherwise; the visibility checks avoid setting a value it already has.
     */
    private void updateCountIndications() {
        if (mCountIndicationsTextView == null) {
            mCountIndicationsTextView = (TextView) findViewById(R.id.count_indications_tv);
        }
        if (ProfileManager.profileIsSelected()) {
            if (mCountIndicationsTextView.getVisibility() != View.VISIBLE) {
                mCountIndicationsTextView.setVisibility(View.VISIBLE);
            }
            mCountIndicationsTextView.setText(String.valueOf(PlayerManager.getIndications()));
        } else {
            if (mCountIndicationsTextView.getVisibility() != View.GONE) {
                mCountIndicationsTextView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Save the advertising id on parse for the current installation.
     * We save the advertising id only one time.
     */
    private void saveAdvertisingId() {
        // The advertising id lookup runs on its own thread because Google Play Services does not
        // allow it on the main thread; each call starts a new thread that first checks the saved
        // flag.
        Thread saveAdvertisingIdThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Test if the advertising id has been saved on parse before
                if (!AppController.prefsApp.getBoolean(PREF_ADVERTISING_ID_SAVED_ON_PARSE, false)) {
                    try {
                        AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(MainActivity.this);
                        final String advertisingId = adInfo.getId();
                        final ParseInstallation installation = ParseInstallation.getCurrentInstallation();
                        installation.put("advertisingId", advertisingId);
                        // saveEventually stores the change and sends it when the network allows,
                        // so the flag is set without waiting for the upload.
                        installation.saveEventually();
                        // Reached only after a successful lookup; any caught exception leaves the
                        // flag false, so the next data load tries again.
                        AppController.editorApp.putBoolean(PREF_ADVERTISING_ID_SAVED_ON_PARSE, true)
                                .commit();
                    } catch (IOException | GooglePlayServicesNotAvailableException e) {
                        // Unrecoverable error connecting to Google Play Services.
                    } catch (GooglePlayServicesRepairableException e) {
                        // Encountered a recoverable error connecting to Google Play Services.
                        e.printStackTrace();
                    }
                }
            }
        });
        saveAdvertisingIdThread.start();
    }

    /**
     * Reports a conversion at most once per app version code and is called on every resume.
     */
    private void recordConversionTracking(){
        int currentVersionOfTheApp = AppUtils.getVersionCodeApp(this);
        int lastVersionRecorded = AppController.prefsApp.getInt(PREF_LAST_RECORDED_VERSION_KEY, -1);
        // Example: stored -1 and version 12 reports and stores 12; the next resume compares 12
        // with 12 and skips; a lower version also skips.
        if(currentVersionOfTheApp>lastVersionRecorded) {
            AdWordsConversionReporter.reportWithConversionId(getApplicationContext(), "YOUR_CONVERSION_ID", "YOUR_CONVERSION_LABEL", "0.00", false);

            AppController.editorApp.putInt(PREF_LAST_RECORDED_VERSION_KEY, currentVersionOfTheApp)
                    .commit();
        }
    }

    @Override
    protected void updateUIAfterFecthProgression() {
        // Progression may have changed after the fetch, so the loader is run again.
        super.updateUIAfterFecthProgression();

        // Update the progression UI
        updateProgressionUI();
    }

    public void playOnClick(View view){
        Intent chooseLevelIntent = new Intent(this, ChooseLevelActivity.class);
        // The request code makes onActivityResult reload progression when the level screen
        // returns.
        startActivityForResult(chooseLevelIntent, MAIN_ACTIVITY_REQUEST_CODE);
    }

    public void settingsOnClick(View view){
        Intent settingsIntent = new Intent(this, SettingsActivity.class);
        startActivityForResult(settingsIntent, SETTINGS_ACTIVITY_REQUEST_CODE);
    }

    public void storeOnClick(View view){
        showStore();
    }

    /**
     * The data thread is told about each lifecycle step so it can react to pause, resume and
     * destroy.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDataThread != null) {
            mDataThread.onDestroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mDataThread != null) {
            mDataThread.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mDataThread != null) {
            mDataThread.onResume();
        }

        // Refreshed on each resume because the count can change while other screens are in front.
        updateCountIndications();
        AppManager.setCurrentLocationHome();

        recordConversionTracking();
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This is set for every returning request code, not only the two below.
        mCanShowCrossPromo = true;
        // These request codes are the ones used by playOnClick and settingsOnClick.
        if (requestCode == MAIN_ACTIVITY_REQUEST_CODE) {
            updateProgressionUI();
        } else if(requestCode == SETTINGS_ACTIVITY_REQUEST_CODE){
            // A null selected locale leaves the language and labels as they are.
            if(SettingsManager.getLocaleSelected() != null){
                // Change local
                Locale localizationSelected = SettingsManager.getLocaleSelected();
                Resources res = getResources();
                DisplayMetrics dm = res.getDisplayMetrics();
                Configuration conf = res.getConfiguration();
                // Only the language changes; the current country is kept.
                conf.locale = new java.util.Locale(localizationSelected.getIso(), conf.locale.getCountry());
                // Updates the app's own resources so text loaded from them afterwards uses the new
                // language.
                res.updateConfiguration(conf, dm);

                DisplayMetrics met = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(met);
                // Resources built from the updated configuration supply the button labels in the
                // newly chosen language.
                Resources resources = new Resources(this.getAssets(), met, conf);

                playButton.setText(resources.getString(R.string.home_btn_play));
                ((Button) findViewById(R.id.settings_btn)).setText(resources.getString(R.string.settings_lbl_title));
                ((Button) findViewById(R.id.store_btn)).setText(resources.getString(R.string.popup_indications_lbl_title));

                // Running the query again calls onLoadFinished, which sets the pack label again.
                updateProgressionUI();
            }
        }
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // Fragment dialogs cannot be shown from onActivityResult, which runs before fragments
        // resume, so the cross promo waits for this callback and is tried once per return.
        if (mCanShowCrossPromo) {
            displayCrossPromo();
            mCanShowCrossPromo = false;
        }
    }

    @Override
    public void updateIndicationsUI() {
        super.updateIndicationsUI();

        updateCountIndications();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> cursorLoader;
        switch (id) {
            case PROGRESSION_LOADER_ID:
                // Queries each unlocked pack with its points, position, its count of resolved
                // levels and its total count of levels, ordered by pack id.
                cursorLoader = new CursorLoader(
                        this,

                        Uri.parse(WAPContract.BASE_CONTENT_URI + "/pack_level_progression"),

                        new String[]{
                                "P._id",
                                "POINTS",
                                "POSITION",
                                "(SELECT COUNT(*) FROM LEVEL E, LEVEL_PROGRESSION LP WHERE LP.LEVEL_ID = E._id AND LP.STATUS = ? AND E.PACK_ID = P._id) as COUNT_LEVEL_BY_PACK_RESOLVED",
                                "(SELECT COUNT(*) FROM LEVEL E WHERE E.PACK_ID = P._id) as COUNT_LEVEL_BY_PACK"
                        },

                        "PP.STATUS >= ? AND PP.PACK_ID = P._id",

                        new String[]{
                                String.valueOf(Level.STATUS_RESOLVED),
                                String.valueOf(Pack.STATUS_UNCOMPLETED),
                                },

                        "P._id ASC"
                );
                break;
            default:
                throw new UnsupportedOperationException("Unknown loader id: " + id);
        }
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        // A null or empty cursor clears both labels.
        if (data == null || data.getCount() == 0) {
            updatePackLevelProgressionTextView(-1);
            updatePointsTextView(0);
        } else {
            int idPack = -1;
            int countLevelResolved=0;
            int countLevelUnlocked=0;
            int totalPointsWin = 0;
            // A loader may hand the same cursor over again, already read to its end.
            data.moveToPosition(-1);
            while (data.moveToNext()) {
                // Points are the pack's point value times its resolved levels, summed over all
                // rows; for example 10 × 3 plus 20 × 1 gives 50.
                totalPointsWin+=data.getInt(data.getColumnIndexOrThrow("POINTS"))*data.getInt(data.getColumnIndexOrThrow("COUNT_LEVEL_BY_PACK_RESOLVED"));
                // Rows are sorted by ascending pack id, so the last row is the unlocked pack with
                // the highest id and sets the label.
                if(data.isLast()){
                    idPack = data.getInt(data.getColumnIndexOrThrow("_id"));
                    countLevelResolved = data.getInt(data.getColumnIndexOrThrow("COUNT_LEVEL_BY_PACK_RESOLVED")) + 1;
                    countLevelUnlocked = data.getInt(data.getColumnIndexOrThrow("COUNT_LEVEL_BY_PACK"));
                }
            }

            updatePackLevelProgressionTextView(idPack);

            updatePointsTextView(totalPointsWin);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /* DRAWER DEBUG*/

    private void onCreateDebug() {
        mDebugMenu = (ListView) findViewById(R.id.debug_menu);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // Locking the drawer closed means the debug menu cannot be opened with a swipe.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, mDebugMenu);
    }

    /**
     * Handler receiving the callbacks of the {@link DataThread}
     */
    private static class ThreadHandler extends Handler {
        /**
         * A weak reference lets the activity be collected while messages are still queued;
         * messages that arrive after that are ignored.
         */
        private WeakReference<MainActivity> mActivity;

        public ThreadHandler(MainActivity context) {
            mActivity = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            MainActivity activity = mActivity.get();
            if (activity != null) {
                Bundle data = msg.getData();
                // The data thread puts its id and result into the message bundle under these keys.
                int threadId = data.getInt("thread_id");
                // Only the data thread's id is handled. Any other id throws.
                switch (threadId) {
                    // Data thread
                    case DataThread.ThreadId.DATA:
                        AppLog.d("[CALLBACK DATA THREAD]");
                        // Dismissed before looking at the result, so any result value removes the
                        // loader.
                        activity.dismissLoader();

                        int result = data.getInt("result_data");
                        if (result == DataThread.STATE_RESULT_DATA_OK) {
                            AppLog.d("Data up to date");

                            // This result means the data was updated, so tags are downloaded
                            // again. Data already up to date skips that step.
                            TagsManager.forceDownloadTags();

                            // Success continues the same way as already-current data, after the
                            // tag download.
                            activity.onCreateAfterDataThread();
                        } else if (result == DataThread.STATE_RESULT_DATA_ALREADY_UP_TO_DATE) {
                            AppLog.d("Data already up to date");
                            activity.onCreateAfterDataThread();
                        } else if (result == DataThread.STATE_RESULT_DATA_ERROR) {
                            AppLog.d("Data error");
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
                            alertDialog.setMessage(activity.getString(R.string.ntf_error_loading_data));
                            // The dialog cannot be dismissed by back or an outside tap, so its
                            // button, which finishes the activity, is the only way out.
                            alertDialog.setCancelable(false);
                            alertDialog.setPositiveButton(activity.getString(R.string.common_btn_ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    activity.finish();
                                }
                            });
                            // A result not matched by the three checks above leaves the screen
                            // without progression or cross promo until the data thread is started
                            // again.
                            alertDialog.create().show();
                        }
                        break;
                    default:
                        throw new UnsupportedOperationException("Unknown thread id: " + threadId);
                }
            }
        }
    }
}
