/*
 * Picks one profile from the stored tags with a weighted random draw, exactly once per install,
 * and keeps its values in the player preferences. Every public getter runs
 * selectProfileIfNecessary before reading, so the first read triggers the draw, and any later read
 * returns the stored value or a resource default. Once the selected flag is set, no later call
 * redraws, even when new tags arrive. After the draw, the chosen name is sent to the Parse
 * installation and to the Facebook event manager.
 */
package com.lanrevio.mathacademy.common.profile;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.parse.ParseInstallation;
import com.lanrevio.mathacademy.AppController;
import com.lanrevio.mathacademy.R;
import com.lanrevio.mathacademy.common.nativeaction.NativeAction;
import com.lanrevio.mathacademy.common.nativeaction.NativeActionAdapter;
import com.lanrevio.mathacademy.common.tag.Tag;
import com.lanrevio.mathacademy.common.tag.TagsManager;
import com.lanrevio.mathacademy.manager.AppEventFacebookManager;
import com.lanrevio.mathacademy.utils.AppLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ProfileManager {

    /**
     * Marks that a draw has happened. It is stored apart from the profile values because a draw
     * that stores no profile still sets it.
     */
    private static final String PROFILE_IS_SELECTED = "profile_is_selected";
    private static final String PROFILE_NAME = "profile_name";
    /**
     * The value keys reuse the short JSON keys of Profile, but they are only preference keys here.
     */
    private static final String PROFILE_INITIAL_INDICATIONS = "ii";
    private static final String PROFILE_REWARDED_SHARE_THRESHOLD = "rst";
    private static final String PROFILE_REWARDED_INDICATIONS_PER_COMPLETED_PACK = "icp";
    private static final String PROFILE_REWARDED_INDICATIONS_PER_SHARE_COMPLETED_PACK = "isp";
    private static final String PROFILE_REWARDED_INDICATIONS_PER_SHARE_NO_INDICATIONS_POPUP = "inp";
    private static final String PROFILE_REWARDED_INDICATIONS_RATE_POPUP = "irp";
    private static final String PROFILE_NATIVE_AD_AVAILABLE = "naa";
    private static final String PROFILE_DEFAULT_HINT_DISPLAYED = "drh";

    public static boolean profileIsSelected() {
        return AppController.prefsPlayer.getBoolean(PROFILE_IS_SELECTED, false);
    }

    public static void setProfileSelected() {
        AppController.editorPlayer.putBoolean(PROFILE_IS_SELECTED, true).commit();
    }

    /**
     * Does nothing after the first completed call. Otherwise it reads the stored tags JSON, draws
     * a profile, stores its values, sets the flag and reports the name.
     */
    public static void selectProfileIfNecessary() {
        if(!profileIsSelected()) {
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(NativeAction.class, new NativeActionAdapter());
            Gson gson = gsonBuilder.create();


            // The result can be null, for instance when no tags are stored yet, which the next
            // check handles.
            Tag tag = gson.fromJson(TagsManager.getTags(), Tag.class);

            if(tag != null && tag.getProfiles() != null) {

                List<Profile> profiles = tag.getProfiles();
                List<Integer> percents = new ArrayList<Integer>();

                // Builds cumulative upper bounds from the weights: profiles weighted 30 and 50
                // give bounds 30 and 80.
                int count = 0;
                for (Profile profile : profiles) {
                    count += profile.getPercent();
                    percents.add(count);
                }

                // When the weights sum below 100, a final bound of 100 is added for the leftover
                // share, so 30 and 50 become [30, 80, 100]. That extra slot has no profile behind
                // it.
                if(100 - count > 0) {
                    percents.add(100);
                }

                Random generator = new Random();
                // Draws 0 to 99; the first bound above the draw wins. With [30, 80, 100], 45
                // selects index 1 and 90 selects index 2.
                int randomIndex = generator.nextInt(100);
                // Index 0 is only a starting value. With bounds up to at least 100, every draw
                // from 0 to 99 finds a bound.
                int indexSelected = 0;

                for (int i = 0; i < percents.size(); i++) {
                    if(randomIndex < percents.get(i)) {
                        indexSelected = i;
                        break;
                    }
                }

                // An index past the last profile means the draw fell in the leftover slot, so
                // nothing is stored and each getter returns its resource default. An empty profile
                // list gives bounds [100], index 0, and likewise stores nothing.
                if(indexSelected <= profiles.size() - 1) {
                    setName(profiles.get(indexSelected).getName());
                    setInitialIndications(profiles.get(indexSelected).getInitialIndications());
                    setRewardedShareThreshold(profiles.get(indexSelected).getRewardedShareThreshold());
                    setRewardedIndicationsPerCompletedPack(profiles.get(indexSelected).getRewardedIndicationsPerCompletedPack());
                    setRewardedIndicationsPerShareCompletedPack(profiles.get(indexSelected).getRewardedIndicationsPerShareCompletedPack());
                    setRewardedIndicationsPerShareNoIndicationsPopup(profiles.get(indexSelected).getRewardedIndicationsPerShareNoIndicationsPopup());
                    setRewardedIndicationsRatePopup(profiles.get(indexSelected).getRewardedIndicationsRatePopup());
                    setNativeAdIsAvailable(profiles.get(indexSelected).isNativeAdIsAvailable());
                    setDefaultHintDisplayed(profiles.get(indexSelected).getDefaultHinDisplayed());
                }
            }

            // This must come before the getName calls below, because getName calls this method
            // again. With the flag already set, that call returns at once instead of recursing.
            // The flag is set even when no tags could be read, so that install keeps the defaults.
            setProfileSelected();

            // Stores the profile name on the push installation. saveEventually lets the upload go
            // through later if the network is unavailable now.
            ParseInstallation installation = ParseInstallation.getCurrentInstallation();
            installation.put("profile", ProfileManager.getName());
            installation.saveEventually();

            AppEventFacebookManager.sendProfile(AppController.getInstance(), ProfileManager.getName());

            AppLog.d("[PROFILE] profile selected: " + ProfileManager.getName());

        }
    }

    /**
     * Returns "Default" when the draw stored no name.
     */
    public static String getName() {
        selectProfileIfNecessary();
        return AppController.prefsPlayer.getString(PROFILE_NAME, "Default");
    }

    private static void setName(final String name) {
        AppController.editorPlayer.putString(PROFILE_NAME, name).commit();
    }

    /**
     * Every getter below follows the same pattern. It forces the one-time draw, then reads the
     * stored value, falling back to the same integer resource that Profile uses as its field
     * default.
     */
    public static int getInitialIndications() {
        selectProfileIfNecessary();
        return AppController.prefsPlayer.getInt(PROFILE_INITIAL_INDICATIONS, AppController.getInstance().getResources().getInteger(R.integer.default_init_indications));
    }

    private static void setInitialIndications(final int initialIndications) {
        AppController.editorPlayer.putInt(PROFILE_INITIAL_INDICATIONS, initialIndications).commit();
    }

    public static int getRewardedShareThreshold() {
        selectProfileIfNecessary();
        return AppController.prefsPlayer.getInt(PROFILE_REWARDED_SHARE_THRESHOLD, AppController.getInstance().getResources().getInteger(R.integer.max_count_rewarded_share));
    }

    private static void setRewardedShareThreshold(final int rewardedShareThreshold) {
        AppController.editorPlayer.putInt(PROFILE_REWARDED_SHARE_THRESHOLD, rewardedShareThreshold).commit();
    }

    public static int getRewardedIndicationsPerCompletedPack() {
        selectProfileIfNecessary();
        return AppController.prefsPlayer.getInt(PROFILE_REWARDED_INDICATIONS_PER_COMPLETED_PACK, AppController.getInstance().getResources().getInteger(R.integer.win_indication_unlock_pack));
    }

    private static void setRewardedIndicationsPerCompletedPack(final int rewardedIndicationsPerCompletedPack) {
        AppController.editorPlayer.putInt(PROFILE_REWARDED_INDICATIONS_PER_COMPLETED_PACK, rewardedIndicationsPerCompletedPack).commit();
    }

    public static int getRewardedIndicationsPerShareCompletedPack() {
        selectProfileIfNecessary();
        return AppController.prefsPlayer.getInt(PROFILE_REWARDED_INDICATIONS_PER_SHARE_COMPLETED_PACK, AppController.getInstance().getResources().getInteger(R.integer.reward_share_unlock_pack));
    }

    private static void setRewardedIndicationsPerShareCompletedPack(final int rewardedIndicationsPerShareCompletedPack) {
        AppController.editorPlayer.putInt(PROFILE_REWARDED_INDICATIONS_PER_SHARE_COMPLETED_PACK, rewardedIndicationsPerShareCompletedPack).commit();
    }

    public static int getRewardedIndicationsPerShareNoIndicationsPopup() {
        selectProfileIfNecessary();
        return AppController.prefsPlayer.getInt(PROFILE_REWARDED_INDICATIONS_PER_SHARE_NO_INDICATIONS_POPUP, AppController.getInstance().getResources().getInteger(R.integer.reward_share_more_indications));
    }

    private static void setRewardedIndicationsPerShareNoIndicationsPopup(final int rewardedIndicationsPerShareNoIndicationsPopup) {
        AppController.editorPlayer.putInt(PROFILE_REWARDED_INDICATIONS_PER_SHARE_NO_INDICATIONS_POPUP, rewardedIndicationsPerShareNoIndicationsPopup).commit();
    }

    public static int getRewardedIndicationsRatePopup() {
        selectProfileIfNecessary();
        return AppController.prefsPlayer.getInt(PROFILE_REWARDED_INDICATIONS_RATE_POPUP, AppController.getInstance().getResources().getInteger(R.integer.reward_rate_app));
    }

    private static void setRewardedIndicationsRatePopup(final int rewardedIndicationsRatePopup) {
        AppController.editorPlayer.putInt(PROFILE_REWARDED_INDICATIONS_RATE_POPUP, rewardedIndicationsRatePopup).commit();
    }

    /**
     * Defaults to false when no profile was stored.
     */
    public static boolean nativeAdIsAvailable() {
        selectProfileIfNecessary();
        return AppController.prefsPlayer.getBoolean(PROFILE_NATIVE_AD_AVAILABLE, false);
    }

    private static void setNativeAdIsAvailable(final boolean nativeAdIsAvailable) {
        AppController.editorPlayer.putBoolean(PROFILE_NATIVE_AD_AVAILABLE, nativeAdIsAvailable).commit();
    }

    /**
     * The only setter declared after its getter's neighbours, but like the others it is only
     * called from the draw.
     */
    private static void setDefaultHintDisplayed(final int defaultHintDisplayed) {
        AppController.editorPlayer.putInt(PROFILE_DEFAULT_HINT_DISPLAYED, defaultHintDisplayed).commit();
    }

    public static int getDefaultHintDisplayed() {
        selectProfileIfNecessary();
        return AppController.prefsPlayer.getInt(PROFILE_DEFAULT_HINT_DISPLAYED, AppController.getInstance().getResources().getInteger(R.integer.display_init_hint));
    }
}
