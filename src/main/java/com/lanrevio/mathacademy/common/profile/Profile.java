/*
 * Holds one user profile read from the downloaded tags JSON, including its name, its selection
 * weight and the hint and reward amounts it grants. Gson fills these fields by their short keys,
 * and any key absent from the JSON keeps the value set at construction. ProfileManager reads each
 * getter once, when it copies the profile it has drawn into preferences.
 */
package com.lanrevio.mathacademy.common.profile;

import com.google.gson.annotations.SerializedName;
import com.lanrevio.mathacademy.AppController;
import com.lanrevio.mathacademy.R;

public class Profile {

    @SerializedName("n")
    private String mName;

    /**
     * Weight of this profile in ProfileManager's random draw, taken as a share of 100 and summed
     * with the profiles before it into cumulative bounds.
     */
    @SerializedName("p")
    private int mPercent;

    /**
     * Defaults come from integer resources, so a profile whose JSON leaves out this key gets the
     * same value that ProfileManager returns when no profile was stored. Building a Profile
     * therefore needs AppController's instance to exist.
     */
    @SerializedName("ii")
    private int mInitialIndications = AppController.getInstance().getResources().getInteger(R.integer.default_init_indications);

    @SerializedName("rst")
    private int mRewardedShareThreshold = AppController.getInstance().getResources().getInteger(R.integer.max_count_rewarded_share);

    @SerializedName("icp")
    private int mRewardedIndicationsPerCompletedPack = AppController.getInstance().getResources().getInteger(R.integer.win_indication_unlock_pack);

    @SerializedName("isp")
    private int mRewardedIndicationsPerShareCompletedPack = AppController.getInstance().getResources().getInteger(R.integer.reward_share_unlock_pack);

    @SerializedName("inp")
    private int mRewardedIndicationsPerShareNoIndicationsPopup = AppController.getInstance().getResources().getInteger(R.integer.reward_share_more_indications);

    @SerializedName("irp")
    private int mRewardedIndicationsRatePopup = AppController.getInstance().getResources().getInteger(R.integer.reward_rate_app);

    /**
     * Stays false unless the JSON sets it, matching the fallback ProfileManager uses.
     */
    @SerializedName("naa")
    private boolean mNativeAdIsAvailable = false;

    @SerializedName("drh")
    private int mDefaultHinDisplayed = AppController.getInstance().getResources().getInteger(R.integer.display_init_hint);

    public String getName() {
        return mName;
    }

    public int getPercent() {
        return mPercent;
    }

    public int getInitialIndications() {
        return mInitialIndications;
    }

    public int getRewardedShareThreshold() {
        return mRewardedShareThreshold;
    }

    public int getRewardedIndicationsPerCompletedPack() {
        return mRewardedIndicationsPerCompletedPack;
    }

    public int getRewardedIndicationsPerShareCompletedPack() {
        return mRewardedIndicationsPerShareCompletedPack;
    }

    public int getRewardedIndicationsPerShareNoIndicationsPopup() {
        return mRewardedIndicationsPerShareNoIndicationsPopup;
    }

    public int getRewardedIndicationsRatePopup() {
        return mRewardedIndicationsRatePopup;
    }

    public boolean isNativeAdIsAvailable() {
        return mNativeAdIsAvailable;
    }

    public int getDefaultHinDisplayed() {
        return mDefaultHinDisplayed;
    }
}
