package com.lanrevio.mathacademy.common.crosspromo;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.lanrevio.mathacademy.BaseActivity;
import com.lanrevio.mathacademy.common.tag.TagsManager;

/**
 * One cross promo of the tags (key "3"): another app to promote, with its image on the bucket.
 */
public class CrossPromo implements Parcelable {

    @SerializedName("i")
    private int mId;

    /**
     * Package name of the promoted app
     */
    @SerializedName("pn")
    private String mPackageName;

    /**
     * File name of the image in the bucket's tag images
     */
    @SerializedName("img")
    private String mImage;

    public int getId() {
        return mId;
    }

    public String getUrlImage() {
        return TagsManager.getUrlImgRes(mImage);
    }

    /**
     * The promo has been shown to the user: it won't be proposed again.
     */
    public void setDisplayed() {
        CrossPromoManager.setDisplayed(mId);
    }

    /**
     * The promo could not be shown: another one may be proposed.
     */
    public void setNoDisplayed() {
        CrossPromoManager.unlockDisplayedCrossPromo();
    }

    /**
     * Launch the promoted app if it is installed, otherwise open its store page.
     */
    public void downloadApp(Activity activity) {
        ((BaseActivity) activity).launchAppOrStore(mPackageName);
    }

    public static final Parcelable.Creator<CrossPromo> CREATOR = new Parcelable.Creator<CrossPromo>() {
        @Override
        public CrossPromo createFromParcel(Parcel in) {
            CrossPromo crossPromo = new CrossPromo();
            crossPromo.mId = in.readInt();
            crossPromo.mPackageName = in.readString();
            crossPromo.mImage = in.readString();
            return crossPromo;
        }

        @Override
        public CrossPromo[] newArray(int size) {
            return new CrossPromo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeString(mPackageName);
        dest.writeString(mImage);
    }
}
