/*
 * Downloads the locale's tags JSON from the bucket, stores it raw in the tags preferences together
 * with a download timestamp, and parses it on demand. Downloads are throttled to one every 15
 * minutes unless forced. Each save also calls ProfileManager, so the first tags to arrive can
 * decide the profile. Image URLs for tags are built against density-specific folders.
 */
package com.lanrevio.mathacademy.common.tag;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.lanrevio.mathacademy.AppController;
import com.lanrevio.mathacademy.common.nativeaction.NativeAction;
import com.lanrevio.mathacademy.common.nativeaction.NativeActionAdapter;
import com.lanrevio.mathacademy.common.profile.ProfileManager;
import com.lanrevio.mathacademy.manager.SettingsManager;
import com.lanrevio.mathacademy.utils.AppLog;
import com.lanrevio.mathacademy.utils.AppUtils;
import com.lanrevio.mathacademy.utils.URLFactory;

public class TagsManager {

    private static final String PREF_TAGS = "tags";
    private static final String PREF_DATETIME_LAST_DOWNLOAD_TAGS = "datetime_last_download_tags";
    /**
     * Minimum gap between automatic downloads, in milliseconds: 900000.
     */
    private static final long DELAY_DOWNLOAD_TAGS = 15 * 60 * 1000; // 15 min

    /* Download tags */

    private static void downloadTags(boolean scheduled) {

        // When false, the call does nothing, which is how downloadTagsIfNecessary applies the
        // throttle.
        if(scheduled) {

            AppLog.d("[TAG] Download tags...");

            String fullPath;

            // Without a selected locale there is no path to request, so no download happens and
            // the timestamp stays unchanged.
            if (SettingsManager.getLocaleSelected() != null) {

                // The path depends on both the app version code and the locale ISO code, so each
                // version and language fetches its own file.
                fullPath = String.format("%s/android/%d/%s/tags.json", URLFactory.getBucketUrl(), AppController.getInstance().getVCode(), SettingsManager.getLocaleSelected().getIso());

                AppLog.d("[TAG] Url tags: " + fullPath);

                StringRequest stringRequest = new StringRequest(Request.Method.GET, fullPath, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        saveTags(response);
                    }
                }, null);

                AppController.getInstance().addToRequestQueue(stringRequest);
            }
        }
    }

    public static void forceDownloadTags() {
        downloadTags(true);
    }

    public static void downloadTagsIfNecessary() {
        AppLog.d("[TAG] Download tags if necessary");
        downloadTags(canDownloadTags());
    }

    /* Save tags */

    public static void saveTags(String tags) {
        Log.d("[TAG]", "[TAG] Save tags: " + tags);
        // The tags and their timestamp are written in one commit, so the throttle always counts
        // from the last successful save.
        AppController.editorTags.putString(PREF_TAGS, tags);
        AppController.editorTags.putLong(PREF_DATETIME_LAST_DOWNLOAD_TAGS, AppUtils.getCurrentTimestampMillis());
        AppController.editorTags.commit();

        // This only has an effect while no profile has been drawn. Later saves change the stored
        // tags but not the profile.
        ProfileManager.selectProfileIfNecessary();
    }

    /* SharedPrefs */

    public static boolean canDownloadTags() {
        // A stored time of 0 means tags were never saved. Otherwise, tags saved at time T allow a
        // new download from T + 900000 ms onwards.
        return AppController.prefsTags.getLong(PREF_DATETIME_LAST_DOWNLOAD_TAGS, 0) == 0 || AppController.prefsTags.getLong(PREF_DATETIME_LAST_DOWNLOAD_TAGS, 0) + DELAY_DOWNLOAD_TAGS <= AppUtils.getCurrentTimestampMillis();
    }

    public static String getTags() {
        return AppController.prefsTags.getString(PREF_TAGS, "");
    }

    /**
     * @return the stored tags, or null when none are stored or they cannot be read
     */
    public static Tag getTag() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(NativeAction.class, new NativeActionAdapter());
        try {
            // Parses a fresh copy on every call. The NativeAction adapter is registered here just
            // as it is in ProfileManager.
            return gsonBuilder.create().fromJson(getTags(), Tag.class);
        } catch (JsonParseException e) {
            AppLog.w("[TAG] Tags not readable: " + e.getMessage());
            return null;
        }
    }

    public static String getUrlImgRes(String img) {

        // Maps screen density to a folder by half-open ranges: 1.0 gives mdpi, 1.5 gives hdpi,
        // 2.625 gives xhdpi, and 3.0 or more gives xxhdpi.
        float dpi = AppController.getInstance().getResources().getDisplayMetrics().density;
        String folder;

        if(dpi < 1.5f) {
            folder = "mdpi";
        }
        else if(dpi < 2.0f) {
            folder = "hdpi";
        }
        else if(dpi < 3.0f) {
            folder = "xhdpi";
        }
        else {
            folder = "xxhdpi";
        }

        return String.format("%s/res/img/tags/drawable-%s/%s", URLFactory.getBucketUrl(), folder, img);
    }
}
