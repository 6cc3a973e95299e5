/*
 * Base for the app's activities. It applies the chosen language and transition animations, runs
 * one shared loader dialog, can block the back button, and opens store pages, apps and email. It
 * shares links on Facebook, Twitter and VK and credits a reward through PlayerManager and
 * AppManager when a share is marked as rewarded. It also syncs a count of resolved levels with
 * Parse. onEnterApp starts rewarding native actions and fetches the Parse progression. That fetch
 * either merges it into the local database (UpdateLocalProgressionTask) or creates it from local
 * data (CreateProgressionTask); onExitApp pushes the local count back. Subclasses override
 * updateIndicationsUI and updateUIAfterFecthProgression, and onActivityResult routes VK login,
 * Facebook and tweet composer results back into the share flows.
 */
package com.lanrevio.mathacademy;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.parse.GetCallback;
import com.parse.ParseACL;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.lanrevio.mathacademy.common.nativeaction.NativeAction;
import com.lanrevio.mathacademy.common.nativeaction.NativeActionListener;
import com.lanrevio.mathacademy.common.nativeaction.NativeActionManager;
import com.lanrevio.mathacademy.database.WAPContract;
import com.lanrevio.mathacademy.manager.AppManager;
import com.lanrevio.mathacademy.manager.PlayerManager;
import com.lanrevio.mathacademy.manager.SettingsManager;
import com.lanrevio.mathacademy.model.Level;
import com.lanrevio.mathacademy.model.Locale;
import com.lanrevio.mathacademy.model.Pack;
import com.lanrevio.mathacademy.utils.AppLog;
import com.lanrevio.mathacademy.utils.AppTrackerActivity;
import com.lanrevio.mathacademy.utils.AppUtils;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.photo.VKImageParameters;
import com.vk.sdk.api.photo.VKUploadImage;
import com.vk.sdk.dialogs.VKShareDialog;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.FileOutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 *
 *         This class represents base class for all activities of this app
 */
public class BaseActivity extends AppTrackerActivity implements NativeActionListener {

    /**
     * Distinct request codes let onActivityResult tell returning activities apart; launchStore
     * passes GOOGLE_PLAY_REQUEST_CODE.
     */
    protected final static int LOGIN_REQUEST = 0;
    protected final static int MAIN_ACTIVITY_REQUEST_CODE = 1;
    protected final static int CHOOSE_LEVEL_ACTIVITY_REQUEST_CODE = 2;
    protected final static int SETTINGS_ACTIVITY_REQUEST_CODE = 3;
    protected final static int GOOGLE_PLAY_REQUEST_CODE = 4;

    /**
     * Key that holds the resolved-level count, both in the Parse progression object and in the
     * local map built by UpdateLocalProgressionTask.
     */
    public final static String FIELD_PROGRESSION = "index";

    /**
     * Created on the first displayLoader call and reused afterwards, so every loader in this
     * activity shares one dialog and one dismissLoader closes it.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Receives Facebook login and share results; it only fires if onActivityResult forwards
     * results to it, so it must exist before any Facebook call.
     */
    private CallbackManager mCallbackManager;
    private ShareDialog mShareDialog;

    /**
     * While true, onBackPressed ignores the press instead of leaving the activity.
     */
    private boolean mBackPressIsLocked = false;
    /**
     * One-shot switch: when true, the next fetchProgressionFromParse skips syncing and clears it,
     * so only a single fetch is suppressed.
     */
    protected boolean mBlockSynchroProgression;

    /**
     * Request code for the tweet composer; onActivityResult pays the pending Twitter reward only
     * for this code with RESULT_OK.
     */
    protected final static int TWITTER_REQUEST_CODE = 941;

    //Variables for VKontakte
    private static final String[] sMyScope = new String[]{"wall", "photos"};
    /**
     * A share requested while logged out of VK is stored here, and onActivityResult replays it
     * after a successful login; link, title and description must be non-null for the replay, the
     * image may be null.
     */
    private String mVkUrlLink;
    private String mVkTitle;
    private String mVkDescription;
    private String mVkUrlImg;
    private boolean mVkIsRewardedShare;
    private int mVkValueReward;


    /**
     * Pending Twitter reward, set once the composer is launched and cleared after either outcome,
     * so one share cannot be credited twice.
     */
    private boolean mIsRewardedTwitterShare;
    private int mValueRewardTwitterShare;


    /**
     * The subclass's own onCreate body runs after this returns, so the locale is already applied
     * when it inflates its layout. The callback manager is also ready before any result can
     * arrive.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.activity_enter_anim, R.anim.activity_exit_anim);

        setLocaleConfiguration();

        mCallbackManager = CallbackManager.Factory.create();
        mShareDialog = new ShareDialog(this);

        // Registers the tweet composer kit with Fabric; TweetComposer.Builder in postOnTwitter
        // relies on this having run.
        Fabric.with(this, new TweetComposer());

    }

    /**
     * Overrides only the language: the selected locale's ISO code is combined with the country
     * already in the configuration. For example, a selection of "fr" on a configuration with
     * country "US" gives fr_US. With no selection the configuration is left unchanged.
     */
    public void setLocaleConfiguration() {

        if (SettingsManager.getLocaleSelected() != null) {
            Locale localizationSelected = SettingsManager.getLocaleSelected();
            Resources res = getResources();
            // Change locale settings in the app.
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            // The Configuration from getConfiguration is changed in place and then pushed back
            // with updateConfiguration so that resources resolve in the new language.
            conf.locale = new java.util.Locale(localizationSelected.getIso(), conf.locale.getCountry());

            res.updateConfiguration(conf, dm);
        }
    }

    public void finish() {

        super.finish();

        // Plays the same pair of animations on exit as onCreate plays on entry.
        overridePendingTransition(R.anim.activity_enter_anim, R.anim.activity_exit_anim);

    }

    @SuppressLint("NewApi")
    protected void recreateActivity() {

        // Before Honeycomb, recreate() cannot be used, so the activity is finished and restarted
        // with its own launch intent; newer versions rebuild it in place.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {

            Intent intent = getIntent();

            finish();
            startActivity(intent);

        } else {

            this.recreate();

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Extra work happens only when the superclass reports that the app was entered. Native action
     * rewards are granted on a separate thread while the Parse fetch starts at once, so the two
     * run concurrently.
     */
    @Override
    protected boolean onEnterApp() {

        boolean success = false;

        if (super.onEnterApp()) {

            Thread rewardNativeActionsThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Reward notifications from this thread come back through
                    // onNativeActionRewarded, which switches to the UI thread itself.
                    NativeActionManager.rewardNativeActions(BaseActivity.this);
                }
            });
            rewardNativeActionsThread.start();

            fetchProgressionFromParse();

            success = true;

        }

        return success;
    }

    @Override
    protected boolean onExitApp() {

        boolean success = false;

        // Progression is uploaded only when the superclass reports that the app was left; the
        // upload runs on its own thread, so this returns at once.
        if (super.onExitApp()) {

            saveProgressionOnParse();

            success = true;
        }

        return success;
    }

    @Override
    public void onNativeActionRewarded(final NativeAction nativeAction) {

        // Invoked from the background reward thread, so the UI refresh and toast are posted to the
        // main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateIndicationsUI();
                Toast.makeText(BaseActivity.this, getString(R.string.ntf_common_credit_indication_format, nativeAction.getRewardValue()), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Update UI when a reward is gained.
     */

    public void updateIndicationsUI() {


    }

    /**
     * A rewarded share credits the amount, counts the rewarded share, refreshes the indicators and
     * shows the amount; an unrewarded one only shows a plain success toast.
     */
    public void onFacebookShareSuccess(boolean isRewardedShare, int valueReward) {

        if (isRewardedShare) {

            PlayerManager.creditIndication(valueReward);
            AppManager.addRewardedShare();
            updateIndicationsUI();
            Toast.makeText(BaseActivity.this, getString(R.string.ntf_facebook_succeed_reward_format, valueReward), Toast.LENGTH_SHORT).show();

        } else {

            Toast.makeText(BaseActivity.this, getString(R.string.ntf_facebook_succeed), Toast.LENGTH_SHORT).show();

        }

    }

    public void onTwitterShareSuccess() {

        // Reward data comes from the fields set when the composer was launched, not from
        // parameters, because the result arrives later through onActivityResult.
        if (mIsRewardedTwitterShare) {

            PlayerManager.creditIndication(mValueRewardTwitterShare);
            AppManager.addRewardedShare();
            updateIndicationsUI();
            Toast.makeText(BaseActivity.this, getString(R.string.ntf_twitter_succeed_reward_format, mValueRewardTwitterShare), Toast.LENGTH_SHORT).show();

        } else {

            Toast.makeText(BaseActivity.this, getString(R.string.ntf_twitter_succeed), Toast.LENGTH_SHORT).show();
        }

        // Cleared after crediting so that a later unrewarded tweet cannot reuse this reward.
        mIsRewardedTwitterShare = false;
        mValueRewardTwitterShare = 0;
    }

    protected void lockBackPress() {
        mBackPressIsLocked = true;
    }

    protected void unlockBackPress() {
        mBackPressIsLocked = false;
    }

    /**
     * Cancelability is set only when the dialog is first created. For example, displayLoader(true)
     * followed by displayLoader() leaves the dialog cancelable. A null message falls back to the
     * generic waiting text.
     */
    protected void displayLoader(String message, boolean cancelable) {

        if (mProgressDialog == null) {

            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCancelable(cancelable);

        }

        if (message != null) {

            mProgressDialog.setMessage(message);

        } else {

            mProgressDialog.setMessage(getString(R.string.ntf_waiting));

        }

        mProgressDialog.show();

    }

    protected void displayLoader() {
        displayLoader(null, false);
    }

    protected void displayLoader(boolean cancelable) {
        displayLoader(null, cancelable);
    }

    /**
     * Any exception thrown by dismiss is printed and swallowed, so a late network callback cannot
     * crash the activity by closing the loader.
     */
    protected void dismissLoader() {

        try {

            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // Keeps the saved state bundle from being empty
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);

    }

    public void onBackPressed() {

        try {

            // A locked press is dropped silently, with no feedback to the user.
            if (!mBackPressIsLocked) {

                super.onBackPressed();

            }

        } catch (Exception e) {

            e.printStackTrace();

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // VKSdk.onActivityResult returns true when the result belonged to a VK login and was
        // handled. Only otherwise is the result passed to the superclass, the Facebook callback
        // manager and the Twitter check below.
        if (!VKSdk.onActivityResult(requestCode, resultCode, data, new VKCallback<VKAccessToken>() {

            @Override
            public void onResult(VKAccessToken res) {

                // A completed VK login resumes the share stored by postOnVk; a null image URL
                // makes postOnVk skip the download.
                if (mVkUrlLink != null && mVkTitle != null && mVkDescription != null) {

                    postOnVk(mVkUrlLink, mVkUrlImg, mVkTitle, mVkDescription, mVkIsRewardedShare, mVkValueReward);

                }

            }

            @Override
            public void onError(VKError error) {
                // A VK login error is shown as its raw text in a plain dialog.
                new AlertDialog.Builder(BaseActivity.this)
                        .setMessage(error.toString())
                        .show();
            }

        })) {

            super.onActivityResult(requestCode, resultCode, data);
            // Facebook login and share callbacks registered in postOnFacebook fire only through
            // this call.
            mCallbackManager.onActivityResult(requestCode, resultCode, data);

            if (requestCode == TWITTER_REQUEST_CODE) {

                if (resultCode == RESULT_OK) {

                    onTwitterShareSuccess();

                } else {

                    // A cancelled or failed tweet drops the pending reward without crediting it.
                    mIsRewardedTwitterShare = false;
                    mValueRewardTwitterShare = 0;

                }

            }

        }
    }

    /**
     * Fetch progression from Parse
     */

    protected void fetchProgressionFromParse() {

        /**
         * We safeguard progression fetch with an existing user and unblocked fetch progression
         */

        ParseUser parseUser = ParseUser.getCurrentUser();

        // Sync needs a logged-in Parse user, and it is skipped for the one call after
        // mBlockSynchroProgression was set.
        if (parseUser != null && !mBlockSynchroProgression) {

            // This loader is closed by a failed fetch, by
            // UpdateLocalProgressionTask.onPostExecute, or by the save callback of
            // CreateProgressionTask.
            displayLoader(getString(R.string.ntf_pending_sync), false);

            // No progression pointer on the user means nothing has been stored remotely yet, so
            // one is built from local data instead of fetched.
            ParseObject progressionParseObject = parseUser.getParseObject("progression");

            if (progressionParseObject != null) {

                progressionParseObject.fetchInBackground(new GetCallback<ParseObject>() {
                    @Override
                    public void done(final ParseObject progression, ParseException e) {

                        if (e == null && progression != null) {

                            // The merge into the local database runs on an AsyncTask so the
                            // provider queries stay off the UI thread.
                            new UpdateLocalProgressionTask().execute(progression);

                        } else {

                            dismissLoader();
                        }

                    }
                });

            } else {

                new CreateProgressionTask().execute();
            }

        } else {

            if (mBlockSynchroProgression) {

                // Consuming the flag here makes the block apply to exactly one fetch; the next
                // call syncs normally.
                mBlockSynchroProgression = false;
            }

        }

    }


    /**
     * Update UI Level page after progression fetched
     */

    protected void updateUIAfterFecthProgression() {

    }

    protected void saveProgressionOnParse() {

        // Runs on a plain thread because it queries the content provider, then hands the upload to
        // Parse's own background save.
        Thread saveProgressionOnParseThread = new Thread(new Runnable() {
            @Override
            public void run() {

                ParseUser user = ParseUser.getCurrentUser();

                // Nothing is uploaded if the user has no progression object yet;
                // CreateProgressionTask is what attaches one.
                if (user != null && user.getParseObject("progression") != null) {

                    ParseObject progressionObject = user.getParseObject("progression");

                    // Counts resolved levels through the provider's parse_progression URI. The
                    // selection joins the LP, E and P aliases, and its one argument is the
                    // resolved status.
                    Cursor data = getContentResolver().query(
                            Uri.parse(WAPContract.BASE_CONTENT_URI + "/parse_progression"),
                            new String[]{"COUNT(*)"},
                            "LP.STATUS = ? AND LP.LEVEL_ID = E._id AND E.PACK_ID = P._id"
                            , new String[]{String.valueOf(Level.STATUS_RESOLVED)}
                            , null);

                    if (data != null) {

                        // An aggregate count normally gives one row; if more come back, the last
                        // row's value is the one kept in the field.
                        if (data.getCount() > 0) {

                            while (data.moveToNext()) {

                                int count = data.getInt(data.getColumnIndexOrThrow("COUNT(*)"));
                                progressionObject.put(FIELD_PROGRESSION, count);

                            }

                        }

                        data.close();
                    }

                    // The object is saved even when no count was read, in which case it goes up
                    // unchanged.
                    progressionObject.saveInBackground();
                }

            }
        });

        saveProgressionOnParseThread.start();


    }

    protected void rateApp() {

        // Opens the store page for this app's own package.
        final String packageName = this.getPackageName();

        launchStore(packageName);

    }

    /**
     * Launch Google play
     *
     * @param packageName : package name to open from store on Google Play
     */

    protected void launchStore(String packageName) {

        try {

            // Tries the store app's market scheme first; if no activity handles it, the same
            // listing is opened as a web page.
            startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)), GOOGLE_PLAY_REQUEST_CODE);

        } catch (ActivityNotFoundException exActivityNotFoundException) {

            startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)), GOOGLE_PLAY_REQUEST_CODE);

        }

    }

    /**
     * Launch the app with packageName if it is installed; returns whether it was launched
     */

    protected boolean launchApp(String packageName) {

        boolean appInstalled = false;

        // An app counts as launchable only if AppUtils reports it installed; in that case its
        // launch intent is started and true is returned.
        if (AppUtils.isAppInstalled(this, packageName)) {

            Intent launchAppIntent = getPackageManager().getLaunchIntentForPackage(packageName);
            startActivity(launchAppIntent);
            appInstalled = true;
        }

        return appInstalled;
    }

    /**
     * Launch an app if it exists, otherwise open its store page.
     *
     * @param packageName : package name to open on smartphone
     */
    public void launchAppOrStore(String packageName) {

        // Falls back to the store listing only when launchApp returned false.
        if (!launchApp(packageName)) {

            launchStore(packageName);

        }

    }

    public void sendMail(String addrTo, String subject, String message, Uri uriFile) {

        // A null address becomes an empty mailto, so the mail app opens with no recipient filled
        // in.
        final String mail = addrTo == null ? "" : addrTo;

        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", mail, null));

        // Empty or null subject and body are left out of the intent; the body is read as HTML, so
        // tags in it are rendered rather than sent as text.
        if (subject != null && !"".equalsIgnoreCase(subject)) {
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }

        if (message != null && !"".equalsIgnoreCase(message)) {
            emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(message));
        }

        if (uriFile != null) {

            emailIntent.putExtra(Intent.EXTRA_STREAM, uriFile);
        }

        try {
            // When no app handles mailto, the exception is printed and nothing is shown to the
            // user.
            startActivity(emailIntent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }

    }

    public void postOnFacebook(final String contentURL, final String imageURL, final String contentTitle, final String contentDescription, final String ref, final boolean isRewardedShare, final int valueReward) {

        // Sharing needs a Facebook access token. Without one, a login callback is registered and
        // login starts; on success this method calls itself with the same arguments, and the token
        // is then present. A cancelled or failed login ends the flow silently.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        if (accessToken == null) {

            LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {

                    if (loginResult.getAccessToken() != null) {

                        postOnFacebook(contentURL, imageURL, contentTitle, contentDescription, ref, isRewardedShare, valueReward);

                    }

                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onError(FacebookException e) {

                }
            });

            // Passing null asks for no extra read permissions beyond the default login.
            LoginManager.getInstance().logInWithReadPermissions(this, null);

        } else {

            // Builds a link share from the URL, title, description and ref; the image is added
            // only when an image URL is given.
            ShareLinkContent.Builder builder = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(contentURL))
                    .setContentTitle(contentTitle)
                    .setContentDescription(contentDescription)
                    .setRef(ref);

            if (imageURL != null) {

                builder.setImageUrl(Uri.parse(imageURL));

            }

            ShareLinkContent shareContent = builder.build();

            // The dialog appears only if the installed Facebook client can show this content;
            // otherwise the call does nothing.
            if (mShareDialog.canShow(shareContent)) {

                mShareDialog.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>() {

                    @Override
                    public void onSuccess(Sharer.Result result) {

                        // Only a successful share pays the reward; cancel is just logged and
                        // errors are ignored.
                        onFacebookShareSuccess(isRewardedShare, valueReward);

                    }

                    @Override
                    public void onCancel() {

                        AppLog.d("onCancel");
                    }

                    @Override
                    public void onError(FacebookException e) {

                    }
                });

                mShareDialog.show(shareContent);
            }

        }

    }

    /**
     * Convenience overload for a share that carries no reward.
     */
    public void postOnFacebook(String contentURL, String imageURL, String contentTitle, String contentDescription, String ref) {

        postOnFacebook(contentURL, imageURL, contentTitle, contentDescription, ref, false, 0);
    }

    /**
     * Downloads the image with Volley (0,0 means no resizing, RGB_565 decoding), writes it to a
     * file on external storage and opens the tweet composer with text, image and URL. If writing
     * the file fails, or if the download fails, the composer opens with text and URL only. The
     * reward settles in onActivityResult.
     */
    public void postOnTwitter(final String contentURL, String imageURL, final String tweet, final boolean isRewardedShare, final int valueReward) {

        // A new request queue is created on every call rather than kept in a field.
        RequestQueue mRequestQueue = Volley.newRequestQueue(this);

        ImageRequest imageRequest = new ImageRequest(
                imageURL,
                new Response.Listener<Bitmap>() {

                    @Override
                    public void onResponse(Bitmap bitmap) {

                        dismissLoader();

                        // Every share writes to the same fixed file name, so the previous image is
                        // overwritten.
                        File fileBitmap = new File(Environment.getExternalStorageDirectory().getPath() + "/twitter_img.jpg");

                        Intent shareToTwitter;

                        try {
                            fileBitmap.createNewFile();
                            FileOutputStream ostream = new FileOutputStream(fileBitmap);
                            bitmap.compress(Bitmap.CompressFormat.PNG, 75, ostream);
                            ostream.close();

                            TweetComposer.Builder builder = new TweetComposer.Builder(BaseActivity.this)
                                    .text(tweet)
                                    .image(Uri.fromFile(fileBitmap))
                                    .url(new URL(contentURL));

                            shareToTwitter = builder.createIntent();
                            startActivityForResult(shareToTwitter, TWITTER_REQUEST_CODE);

                            // The pending reward is recorded only after the composer was started;
                            // onActivityResult reads it under TWITTER_REQUEST_CODE.
                            mIsRewardedTwitterShare = isRewardedShare;
                            mValueRewardTwitterShare = valueReward;

                        } catch (Exception e) {

                            e.printStackTrace();
                            // The fallback drops the image; only a malformed content URL stops the
                            // composer from opening at all.
                            try {

                                TweetComposer.Builder builder = new TweetComposer.Builder(BaseActivity.this)
                                        .text(tweet)
                                        .url(new URL(contentURL));

                                shareToTwitter = builder.createIntent();
                                startActivityForResult(shareToTwitter, TWITTER_REQUEST_CODE);
                                mIsRewardedTwitterShare = isRewardedShare;
                                mValueRewardTwitterShare = valueReward;

                            } catch (MalformedURLException mue) {
                                mue.printStackTrace();
                            }
                        }
                    }
                },
                0,
                0,
                ImageView.ScaleType.CENTER,
                Bitmap.Config.RGB_565,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissLoader();

                        try {

                            TweetComposer.Builder builder = new TweetComposer.Builder(BaseActivity.this)
                                    .text(tweet)
                                    .url(new URL(contentURL));


                            Intent shareToTwitter = builder.createIntent();
                            startActivityForResult(shareToTwitter, TWITTER_REQUEST_CODE);

                            mIsRewardedTwitterShare = isRewardedShare;
                            mValueRewardTwitterShare = valueReward;

                        } catch (MalformedURLException mue) {
                            mue.printStackTrace();
                        }

                    }
                });

        // The loader is shown cancelable before the request is queued; both the success and the
        // error listener dismiss it.
        displayLoader(true);

        mRequestQueue.add(imageRequest);

    }

    public void postOnVk(final String contentURL, String imageURL, final String title, final String description, final boolean isRewardedShare, final int valueReward) {

        // When logged in, the share dialog is built here. When logged out, the arguments are
        // stored and login starts, and onActivityResult replays this call after a successful
        // login.
        if (VKSdk.isLoggedIn()) {

            if (imageURL != null) {

                // With an image URL, the dialog waits for the download; on success the bitmap is
                // attached as a PNG upload.
                RequestQueue mRequestQueue = Volley.newRequestQueue(this);

                ImageRequest imageRequest = new ImageRequest(
                        imageURL,
                        new Response.Listener<Bitmap>() {

                            @Override
                            public void onResponse(Bitmap bitmap) {

                                dismissLoader();

                                VKShareDialog vkShareDialog = new VKShareDialog();
                                vkShareDialog.setText(title);
                                vkShareDialog.setAttachmentLink(description, contentURL);
                                vkShareDialog.setAttachmentImages(new VKUploadImage[]{
                                        new VKUploadImage(bitmap, VKImageParameters.pngImage())
                                });
                                vkShareDialog.setShareDialogListener(new VKShareDialog.VKShareDialogListener() {
                                    @Override
                                    public void onVkShareComplete(int postId) {

                                        AppLog.d("onVkShareComplete: " + postId);
                                        // Only a completed post reaches the reward handler; cancel
                                        // and error are just logged.
                                        onShareVkSuccess(isRewardedShare, valueReward);

                                    }

                                    @Override
                                    public void onVkShareCancel() {
                                        AppLog.d("onVkShareCancel");
                                    }

                                    @Override
                                    public void onVkShareError(VKError error) {
                                        AppLog.d("onVkShareError");
                                    }
                                });
                                vkShareDialog.show(getSupportFragmentManager(), "VK_SHARE_DIALOG");

                            }
                        },
                        0,
                        0,
                        ImageView.ScaleType.CENTER,
                        Bitmap.Config.RGB_565,
                        new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {

                                // A failed download still opens the dialog, with the text and link
                                // but no image.
                                dismissLoader();

                                VKShareDialog vkShareDialog = new VKShareDialog();
                                vkShareDialog.setText(title);
                                vkShareDialog.setAttachmentLink(description, contentURL);
                                vkShareDialog.setShareDialogListener(new VKShareDialog.VKShareDialogListener() {
                                    @Override
                                    public void onVkShareComplete(int postId) {
                                        AppLog.d("onVkShareComplete: " + postId);
                                        onShareVkSuccess(isRewardedShare, valueReward);
                                    }

                                    @Override
                                    public void onVkShareCancel() {
                                        AppLog.d("onVkShareCancel");
                                    }

                                    @Override
                                    public void onVkShareError(VKError error) {
                                        AppLog.d("onVkShareError");
                                    }
                                });
                                vkShareDialog.show(getSupportFragmentManager(), "VK_SHARE_DIALOG");
                            }
                        }
                );

                displayLoader(true);

                mRequestQueue.add(imageRequest);

            } else {

                // With no image URL, the dialog opens straight away with no download and no
                // loader.
                VKShareDialog vkShareDialog = new VKShareDialog();
                vkShareDialog.setText(title);
                vkShareDialog.setAttachmentLink(description, contentURL);
                vkShareDialog.setShareDialogListener(new VKShareDialog.VKShareDialogListener() {
                    @Override
                    public void onVkShareComplete(int postId) {

                        AppLog.d("onVkShareComplete: " + postId);
                        onShareVkSuccess(isRewardedShare, valueReward);

                    }

                    @Override
                    public void onVkShareCancel() {
                        AppLog.d("onVkShareCancel");
                    }

                    @Override
                    public void onVkShareError(VKError error) {
                        AppLog.d("onVkShareError");
                    }
                });
                vkShareDialog.show(getSupportFragmentManager(), "VK_SHARE_DIALOG");

            }

        } else {

            // Pending share kept in fields because login leaves this activity and returns through
            // onActivityResult.
            mVkUrlLink = contentURL;
            mVkTitle = title;
            mVkDescription = description;
            mVkUrlImg = imageURL;
            mVkIsRewardedShare = isRewardedShare;
            mVkValueReward = valueReward;

            VKSdk.login(this, sMyScope);

        }

    }

    /**
     * Same crediting as the other share handlers: a rewarded share credits the amount, counts it,
     * refreshes the indicators and shows a toast with the value.
     */
    protected void onShareVkSuccess(boolean isRewardedShare, int valueReward) {

        if (isRewardedShare) {

            PlayerManager.creditIndication(valueReward);
            AppManager.addRewardedShare();
            updateIndicationsUI();
            Toast.makeText(BaseActivity.this, getString(R.string.ntf_facebook_succeed_reward_format, valueReward), Toast.LENGTH_SHORT).show();

        } else {

            Toast.makeText(BaseActivity.this, getString(R.string.ntf_facebook_succeed), Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Update local progression with the Parse value if needed on AsyncTask
     */

    private class UpdateLocalProgressionTask extends AsyncTask<ParseObject, Void, Boolean> {

        /**
         * Reads the local resolved count and compares it with the one on Parse. When Parse is
         * ahead, or no local count exists, it walks the levels and queues pack and level rows that
         * bring the local database up to the remote count. A null progression gives false;
         * otherwise the result is true, even when nothing had to be written.
         */
        @Override
        protected Boolean doInBackground(ParseObject... params) {

            Boolean result = false;

            ParseObject progression = params[0];

            if (progression != null) {

                // Stays null when the count query gives no cursor or no rows, and the merge
                // condition below treats that as "no local progression".
                HashMap<String, Integer> localProgressionMap = null;

                Cursor cursorResolvedLevel = getContentResolver().query(
                        Uri.parse(WAPContract.BASE_CONTENT_URI + "/parse_progression"),
                        new String[]{"COUNT(*)"},
                        "LP.STATUS = ? AND LP.LEVEL_ID = E._id AND E.PACK_ID = P._id"
                        , new String[]{String.valueOf(Level.STATUS_RESOLVED)}
                        , null);

                if (cursorResolvedLevel != null) {

                    if (cursorResolvedLevel.getCount() > 0) {

                        // The map only ever holds one key, the count under FIELD_PROGRESSION.
                        localProgressionMap = new HashMap<String, Integer>(cursorResolvedLevel.getCount());

                        while (cursorResolvedLevel.moveToNext()) {

                            int count = cursorResolvedLevel.getInt(cursorResolvedLevel.getColumnIndexOrThrow("COUNT(*)"));

                            localProgressionMap.put(FIELD_PROGRESSION, count);
                        }
                    }

                    cursorResolvedLevel.close();

                }

                ArrayList<ContentValues> contentValuesPackProgressionList = new ArrayList<>();
                ArrayList<ContentValues> contentValuesLevelProgressionList = new ArrayList<>();

                /**
                 * No progression saved on local but a progression is saved on Parse OR
                 * A greater progression is saved on Parse than on Local
                 */

                if (progression.has(FIELD_PROGRESSION) && (localProgressionMap == null || !localProgressionMap.containsKey(FIELD_PROGRESSION))
                        || (progression.has(FIELD_PROGRESSION) && localProgressionMap.containsKey(FIELD_PROGRESSION)
                        && progression.getInt(FIELD_PROGRESSION) > localProgressionMap.get(FIELD_PROGRESSION))) {

                    // Reached only when Parse holds an index and either no local count was read or
                    // the Parse count is greater. Because && binds tighter than ||, the second
                    // clause is evaluated only when the first is false, so localProgressionMap is
                    // non-null there. When neither holds, both lists stay empty, the bulk inserts
                    // below get empty arrays, and the task still returns true.
                    Cursor levelCursor = getContentResolver().query(
                            Uri.parse(WAPContract.BASE_CONTENT_URI + "/level"),
                            new String[]{"E._id", "E.POSITION", "E.PACK_ID"},
                            "E.PACK_ID = P._id",
                            null,
                            null);

                    // The walk depends on the order in which the provider returns levels, since no
                    // sort order is passed.
                    if (levelCursor != null) {

                        if (levelCursor.getCount() > 0) {

                            // Without a local count, the walk starts from the first level, index
                            // 0.
                            int countLocalLevelResolved = 0;
                            int countDistantLevelResolved = 0;

                            if (localProgressionMap != null && localProgressionMap.containsKey(FIELD_PROGRESSION)) {

                                countLocalLevelResolved = localProgressionMap.get(FIELD_PROGRESSION);

                            }

                            if (progression != null && progression.has(FIELD_PROGRESSION)) {

                                countDistantLevelResolved = progression.getInt(FIELD_PROGRESSION);

                            }

                            // index is the level's position in cursor order;
                            // tmpIdPackLastLevelResolved is the pack of the last level handled, or
                            // -1 before the first.
                            int index = 0;

                            int tmpIdPackLastLevelResolved = -1;

                            while (levelCursor.moveToNext()) {

                                // The first level not yet resolved locally marks its pack as
                                // uncompleted and becomes the reference pack for the rows that
                                // follow.
                                if (index == countLocalLevelResolved) {

                                    tmpIdPackLastLevelResolved = levelCursor.getInt(levelCursor.getColumnIndexOrThrow("PACK_ID"));

                                    ContentValues contentValues = new ContentValues(2);
                                    contentValues.put("PACK_ID", tmpIdPackLastLevelResolved);
                                    contentValues.put("STATUS", Pack.STATUS_UNCOMPLETED);
                                    contentValuesPackProgressionList.add(contentValues);

                                }

                                // Levels from the local count up to, but not including, the remote
                                // count become resolved. Crossing into a new pack closes the
                                // previous pack as completed and opens the new one as uncompleted.
                                // Example: local 2, remote 5, pack A holding levels 0–2 and pack B
                                // holding 3–5. Index 2 queues A uncompleted and resolves level 2.
                                // Index 3 resolves level 3 and queues A completed and B
                                // uncompleted. Index 4 resolves level 4. Index 5 is in pack B,
                                // which is already current, so it adds nothing and stops the walk.
                                if (index >= countLocalLevelResolved && index < countDistantLevelResolved) {

                                    ContentValues contentValues = new ContentValues(2);
                                    contentValues.put("LEVEL_ID", levelCursor.getInt(levelCursor.getColumnIndexOrThrow("_id")));
                                    contentValues.put("STATUS", Level.STATUS_RESOLVED);

                                    contentValuesLevelProgressionList.add(contentValues);

                                    if (tmpIdPackLastLevelResolved != levelCursor.getInt(levelCursor.getColumnIndexOrThrow("PACK_ID"))) {

                                        ContentValues contentValues1 = new ContentValues(2);
                                        contentValues1.put("PACK_ID", tmpIdPackLastLevelResolved);
                                        contentValues1.put("STATUS", Pack.STATUS_COMPLETED);
                                        contentValuesPackProgressionList.add(contentValues1);

                                        ContentValues contentValues2 = new ContentValues(2);

                                        contentValues2.put("PACK_ID", levelCursor.getInt(levelCursor.getColumnIndexOrThrow("PACK_ID")));
                                        contentValues2.put("STATUS", Pack.STATUS_UNCOMPLETED);
                                        contentValuesPackProgressionList.add(contentValues2);

                                        tmpIdPackLastLevelResolved = levelCursor.getInt(levelCursor.getColumnIndexOrThrow("PACK_ID"));

                                    }

                                } else {

                                    // The first level past the remote count ends the walk; if it
                                    // starts a new pack, the previous pack is completed and the
                                    // new one opened.
                                    if (index == countDistantLevelResolved) {

                                        if (tmpIdPackLastLevelResolved != levelCursor.getInt(levelCursor.getColumnIndexOrThrow("PACK_ID"))) {

                                            ContentValues contentValues = new ContentValues(2);
                                            contentValues.put("PACK_ID", tmpIdPackLastLevelResolved);
                                            contentValues.put("STATUS", Pack.STATUS_COMPLETED);
                                            contentValuesPackProgressionList.add(contentValues);

                                            ContentValues contentValues1 = new ContentValues(2);

                                            contentValues1.put("PACK_ID", levelCursor.getInt(levelCursor.getColumnIndexOrThrow("PACK_ID")));
                                            contentValues1.put("STATUS", Pack.STATUS_UNCOMPLETED);
                                            contentValuesPackProgressionList.add(contentValues1);

                                        }

                                        break;

                                    }

                                }

                                index++;

                            }

                        }

                        levelCursor.close();

                    }

                }

                // Both lists become arrays for bulkInsert; when nothing was queued, the arrays are
                // empty.
                ContentValues[] contentValuesPackProgressionArray = new ContentValues[contentValuesPackProgressionList.size()];
                contentValuesPackProgressionList.toArray(contentValuesPackProgressionArray);

                ContentValues[] contentValuesLevelProgressionArray = new ContentValues[contentValuesLevelProgressionList.size()];
                contentValuesLevelProgressionList.toArray(contentValuesLevelProgressionArray);

                /**
                 * Update progression on local database
                 */

                AppController.getInstance().getContentResolver().bulkInsert(
                        Uri.parse(WAPContract.BASE_CONTENT_URI + "/pack_progression"),
                        contentValuesPackProgressionArray);

                // Pack rows are inserted before level rows, each list in the order it was queued,
                // through the application-level content resolver.
                AppController.getInstance().getContentResolver().bulkInsert(
                        Uri.parse(WAPContract.BASE_CONTENT_URI + "/level_progression"),
                        contentValuesLevelProgressionArray);

                result = true;

            }

            return result;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            // The loader shown by fetchProgressionFromParse is dismissed here whatever the result;
            // the refresh hook runs only on a true result.
            dismissLoader();

            if (aBoolean) {

                updateUIAfterFecthProgression();

            }

        }

    }

    /**
     * Create Parse prgoression with the local database if no progression saved on AsyncTask
     */

    private class CreateProgressionTask extends AsyncTask<Void, Void, ParseObject> {

        /**
         * Builds a new Progression object holding the local resolved-level count; the field is
         * left unset when the query gives no cursor or no rows.
         */
        @Override
        protected ParseObject doInBackground(Void... params) {

            final ParseObject progression = new ParseObject("Progression");

            Cursor cursorResolvedLevel = getContentResolver().query(
                    Uri.parse(WAPContract.BASE_CONTENT_URI + "/parse_progression"),
                    new String[]{"COUNT(*)"},
                    "LP.STATUS = ? AND LP.LEVEL_ID = E._id AND E.PACK_ID = P._id"
                    , new String[]{String.valueOf(Level.STATUS_RESOLVED)}
                    , null);

            if (cursorResolvedLevel != null) {

                if (cursorResolvedLevel.getCount() > 0) {

                    while (cursorResolvedLevel.moveToNext()) {

                        int count = cursorResolvedLevel.getInt(cursorResolvedLevel.getColumnIndexOrThrow("COUNT(*)"));
                        progression.put(FIELD_PROGRESSION, count);

                    }

                }

                cursorResolvedLevel.close();

            }

            return progression;
        }

        @Override
        protected void onPostExecute(ParseObject progression) {
            super.onPostExecute(progression);

            // Runs on the UI thread after the count was read; the object is attached to the
            // current user and saved with it.
            final ParseUser newParseUser = ParseUser.getCurrentUser();

            // The ACL limits read and write access on the progression object to this user.
            progression.setACL(new ParseACL(newParseUser));

            newParseUser.put("progression", progression);

            newParseUser.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {

                    // The save callback closes the loader from fetchProgressionFromParse and
                    // reports success or failure in a toast.
                    dismissLoader();

                    if (e == null) {

                        Toast.makeText(BaseActivity.this, getString(R.string.ntf_succeed_sync), Toast.LENGTH_SHORT).show();

                    } else {

                        Toast.makeText(BaseActivity.this, getString(R.string.ntf_failed_sync), Toast.LENGTH_SHORT).show();

                    }
                }
            });

        }

    }
}
