package com.lanrevio.mathacademy.common.nativeaction;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lanrevio.mathacademy.AppController;
import com.lanrevio.mathacademy.common.tag.Tag;
import com.lanrevio.mathacademy.common.tag.TagsManager;
import com.lanrevio.mathacademy.manager.PlayerManager;
import com.lanrevio.mathacademy.utils.AppLog;

import java.util.Map;

/**
 * Offers the native actions of the tags, starts them, and credits their reward once, when the
 * user comes back to the app after doing one. The state is kept in the native action prefs.
 */
public class NativeActionManager {

    private static final String PREF_STARTED_PREFIX = "native_action_started_";
    private static final String PREF_REWARDED_PREFIX = "native_action_rewarded_";

    private static Gson getGson() {
        return new GsonBuilder().registerTypeAdapter(NativeAction.class, new NativeActionAdapter()).create();
    }

    /**
     * @return the first native action of the stored tags not started yet, or null
     */
    public static NativeAction getNativeActionToOffer() {
        Tag tag = TagsManager.getTag();
        if (tag != null && tag.getNativeActions() != null) {
            for (NativeAction nativeAction : tag.getNativeActions()) {
                if (!AppController.prefsNativeAction.contains(PREF_STARTED_PREFIX + nativeAction.getId())) {
                    return nativeAction;
                }
            }
        }
        return null;
    }

    /**
     * Remembers the action, then opens it.
     */
    public static void startNativeAction(Activity activity, NativeAction nativeAction) {
        AppController.editorNativeAction.putString(PREF_STARTED_PREFIX + nativeAction.getId(), getGson().toJson(nativeAction)).commit();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(nativeAction.getUrl())));
        } catch (ActivityNotFoundException e) {
            AppLog.w("[NATIVE ACTION] No app to open " + nativeAction.getUrl());
        }
    }

    /**
     * Credits the reward of every started action not rewarded yet.
     */
    public static synchronized void rewardNativeActions(NativeActionListener nativeActionListener) {
        for (Map.Entry<String, ?> entry : AppController.prefsNativeAction.getAll().entrySet()) {
            if (entry.getKey().startsWith(PREF_STARTED_PREFIX)) {
                NativeAction nativeAction = getGson().fromJson((String) entry.getValue(), NativeAction.class);
                String rewardedKey = PREF_REWARDED_PREFIX + nativeAction.getId();
                if (!AppController.prefsNativeAction.getBoolean(rewardedKey, false)) {
                    AppController.editorNativeAction.putBoolean(rewardedKey, true).commit();
                    PlayerManager.creditIndication(nativeAction.getRewardValue());
                    AppLog.d("[NATIVE ACTION] rewarded: " + nativeAction.getName());
                    nativeActionListener.onNativeActionRewarded(nativeAction);
                }
            }
        }
    }
}
