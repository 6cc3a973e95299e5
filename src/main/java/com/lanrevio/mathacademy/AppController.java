/*
 * Runs once per process start as the Application: it opens five private SharedPreferences files
 * into static fields, each with one shared editor, reads the package version, starts the crash,
 * ad, social, backend and VK SDKs, creates the analytics tracker, and on a low-memory device turns
 * animations off. Callers reach all of this through getInstance and the static fields, so none of
 * them may be used before onCreate has run. Volley's request queue and image loader are built
 * lazily on first use and shared by the whole app.
 */
package com.lanrevio.mathacademy;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.mopub.common.MoPub;
import com.parse.Parse;
import com.parse.ParseFacebookUtils;
import com.parse.ParseTwitterUtils;
import com.lanrevio.mathacademy.utils.LruBitmapCache;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.vk.sdk.VKSdk;

import io.fabric.sdk.android.Fabric;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;

public class AppController extends Application {
	private static final String TWITTER_KEY = "YOUR_TWITTER_KEY";
	private static final String TWITTER_SECRET = "YOUR_TWITTER_SECRET";
	public static final String TAG = AppController.class.getSimpleName();

	private static final String APP_PREFS_FILE = "appPrefs";
	private static final String GAME_PREFS_FILE = "gamePrefs";
	private static final String PLAYER_PREFS_FILE = "playerPrefs";
	private static final String TAGS_PREFS_FILE = "tagsPrefs";
	private static final String NATIVE_ACTION_PREFS_FILE = "nativeActionPrefs";

	public static final String PREF_ANIMATIONS_DISABLE = "animation_disable";
	public static final String PREF_CHECK_MEMORY_DONE = "check_memory";

	/**
	 * Set at the very start of onCreate; getInstance returns null until then.
	 */
	private static AppController mInstance = null;

	/**
	 * Each prefs/editor pair is filled once and kept for the process; every caller writes through
	 * the same editor, so puts stay pending until someone calls commit or apply on it.
	 */
	public static SharedPreferences prefsApp = null;
	public static SharedPreferences.Editor editorApp = null;

	public static SharedPreferences prefsGame = null;
	public static SharedPreferences.Editor editorGame = null;

	public static SharedPreferences prefsPlayer = null;
	public static SharedPreferences.Editor editorPlayer = null;

	public static SharedPreferences prefsTags = null;
	public static SharedPreferences.Editor editorTags = null;

	public static SharedPreferences prefsNativeAction = null;
	public static SharedPreferences.Editor editorNativeAction = null;

	private RequestQueue mRequestQueue;
	private ImageLoader mImageLoader;

	/**
	 * These stay 0 and null if the package lookup below fails.
	 */
	private int mVCode;
	private String mVName;

	public enum TrackerName {
		APP_TRACKER,
	}
	/**
	 * Holds one tracker per enum value, created on first request by getTracker.
	 */
	HashMap<TrackerName, Tracker> mTrackers = new HashMap<>();

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;

		// app prefs
		if (prefsApp == null) {
			prefsApp = mInstance.getSharedPreferences(APP_PREFS_FILE, Context.MODE_PRIVATE);
		}
		if (editorApp == null) {
			editorApp = prefsApp.edit();
		}

		// app game
		if (prefsGame == null) {
			prefsGame = mInstance.getSharedPreferences(GAME_PREFS_FILE, Context.MODE_PRIVATE);
		}
		if (editorGame == null) {
			editorGame = prefsGame.edit();
		}

		// app player
		if (prefsPlayer == null) {
			prefsPlayer = mInstance.getSharedPreferences(PLAYER_PREFS_FILE, Context.MODE_PRIVATE);
		}
		if (editorPlayer == null) {
			editorPlayer = prefsPlayer.edit();
		}

		// app tags
		if (prefsTags == null) {
			prefsTags = mInstance.getSharedPreferences(TAGS_PREFS_FILE, Context.MODE_PRIVATE);
		}
		if (editorTags == null) {
			editorTags = prefsTags.edit();
		}

		// app native action
		if (prefsNativeAction == null) {
			prefsNativeAction = mInstance.getSharedPreferences(NATIVE_ACTION_PREFS_FILE, Context.MODE_PRIVATE);
		}
		if (editorNativeAction == null) {
			editorNativeAction = prefsNativeAction.edit();
		}

		PackageInfo pInfo = null;
		try {
			pInfo = getPackageManager().getPackageInfo(this.getPackageName(), 0);
			mVCode = pInfo.versionCode;
			mVName = pInfo.versionName;
		}
		catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		FacebookSdk.sdkInitialize(getApplicationContext());
		TwitterAuthConfig authConfig = new TwitterAuthConfig(TWITTER_KEY, TWITTER_SECRET);
		Fabric.with(this, new Crashlytics(), new Twitter(authConfig), new MoPub());
		Parse.initialize(this, "YOUR_PARSE_APPLICATION_ID", "YOUR_PARSE_CLIENT_KEY");
		ParseFacebookUtils.initialize(this);
		ParseTwitterUtils.initialize(TWITTER_KEY, TWITTER_SECRET);
		VKSdk.initialize(this);

		// Initilize Google Analytics Tracker earlier
		getTracker(TrackerName.APP_TRACKER);

		// Only a result below the threshold writes the done flag, so on devices with more memory
		// the check runs again on every launch.
		if (!prefsApp.getBoolean(PREF_CHECK_MEMORY_DONE, false)) { // check memory not done ?
			// check memory
			long tm = getTotalMemory();
			// 314572800 is 300 × 1024 × 1024 bytes. A failed read returns -1, which is below it,
			// so animations are then disabled and the check is marked done.
			if (tm < 314572800) { // < 300Mo
				editorApp.putBoolean(PREF_ANIMATIONS_DISABLE, true);
				// Both puts go through the same editor, so this single commit writes them
				// together.
				editorApp.putBoolean(PREF_CHECK_MEMORY_DONE, true).commit();
			}
		}
	}

	public static synchronized AppController getInstance() {
		return mInstance;
	}

	public String getVName() {
		return mVName;
	}

	public int getVCode() {
		return mVCode;
	}

	/**
	 * Synchronized so that two first calls for the same key cannot build two trackers; later calls
	 * return the cached one.
	 */
	synchronized Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			Tracker tracker = analytics.newTracker(R.xml.analytics);
			tracker.enableAdvertisingIdCollection(true);
			tracker.enableExceptionReporting(true);
			mTrackers.put(trackerId, tracker);
		}

		return mTrackers.get(trackerId);
	}

	/**
	 * Reads the total memory from the first line of /proc/meminfo, in bytes; -1 on read error.
	 */
	private long getTotalMemory() {
		String memInfoPath = "/proc/meminfo";
		String firstLine;
		String[] tokens;
		long totalMemory = -1;

		try {
			FileReader fileReader = new FileReader(memInfoPath);
			BufferedReader bufferedReader = new BufferedReader(fileReader, 8192);
			firstLine = bufferedReader.readLine();

			// A /proc/meminfo line is a label, a number and a unit, so the kB value is token 1;
			// e.g. "MemTotal: 2048000 kB" gives 2048000 × 1024 = 2097152000 bytes.
			tokens = firstLine.split("\\s+");

			// The long literal makes the multiplication run in long arithmetic, so values past the
			// int range in bytes do not overflow.
			totalMemory = Integer.valueOf(tokens[1]).intValue() * 1024L;
			bufferedReader.close();
		}
		catch (IOException e) {}

		return totalMemory;
	}

	public static boolean isAnimationDisable() {
		// Relies on prefsApp having been set by onCreate; defaults to false when the memory check
		// never wrote the flag.
		return prefsApp.getBoolean(PREF_ANIMATIONS_DISABLE, false);
	}

	public RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		}

		return mRequestQueue;
	}

	public ImageLoader getImageLoader() {
		// Makes sure mRequestQueue exists before it is handed to the image loader.
		getRequestQueue();
		if (mImageLoader == null) {
			mImageLoader = new ImageLoader(mRequestQueue, new LruBitmapCache(this.getApplicationContext()));
		}
		return mImageLoader;
	}

	/**
	 * A null or empty tag falls back to TAG, so cancelPendingRequests(TAG) cancels these as well
	 * as untagged-by-caller ones.
	 */
	public <T> void addToRequestQueue(Request<T> req, String tag) {
		// set the default tag if tag is empty
		req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
		getRequestQueue().add(req);
	}

	public <T> void addToRequestQueue(Request<T> req) {
		req.setTag(TAG);
		getRequestQueue().add(req);
	}

	public void cancelPendingRequests(Object tag) {
		// If no request was ever queued the queue was never built, so there is nothing to cancel.
		if (mRequestQueue != null) {
			mRequestQueue.cancelAll(tag);
		}
	}
}
