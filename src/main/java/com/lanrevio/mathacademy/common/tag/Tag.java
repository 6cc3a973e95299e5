/*
 * Top level of the downloaded tags JSON. It holds the profiles used for the one-time draw,
 * cross-promotions, native actions and a percentage for AdMob native ads. The short keys must
 * match the JSON produced for the app.
 */
package com.lanrevio.mathacademy.common.tag;

import com.google.gson.annotations.SerializedName;
import com.lanrevio.mathacademy.common.crosspromo.CrossPromo;
import com.lanrevio.mathacademy.common.nativeaction.NativeAction;
import com.lanrevio.mathacademy.common.profile.Profile;

import java.util.List;

public class Tag {

    @SerializedName("p")
    private List<Profile> mProfiles;

    /**
     * Set to 50 at construction, so the value stays 50 when the JSON leaves out the key.
     */
    @SerializedName("anap")
    private int mAdmobNativeAdPercent = 50;

    @SerializedName("3")
    private List<CrossPromo> mCrossPromos;

    @SerializedName("1")
    private List<NativeAction> mNativeActions;

    public List<Profile> getProfiles() {
        return mProfiles;
    }

    public List<CrossPromo> getCrossPromos() {
        return mCrossPromos;
    }

    public List<NativeAction> getNativeActions() {
        return mNativeActions;
    }

    public int getAdmobNativeAdPercent() {
        return mAdmobNativeAdPercent;
    }
}
