package com.lanrevio.mathacademy.common.nativeaction;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanrevio.mathacademy.common.tag.TagsManager;

/**
 * An action of the tags (key "1") that the user is invited to do outside the app, such as
 * following a page, rewarded with hints once done. Read and written by {@link NativeActionAdapter}.
 */
public class NativeAction implements Parcelable {

    int mId;
    String mName;
    String mVerb;
    /**
     * File name of the icon in the bucket's tag images
     */
    String mIcon;
    int mRewardValue;
    /**
     * Address opened to do the action
     */
    String mUrl;

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getVerb() {
        return mVerb;
    }

    public String getIconURL() {
        return TagsManager.getUrlImgRes(mIcon);
    }

    public int getRewardValue() {
        return mRewardValue;
    }

    public String getUrl() {
        return mUrl;
    }

    public static final Parcelable.Creator<NativeAction> CREATOR = new Parcelable.Creator<NativeAction>() {
        @Override
        public NativeAction createFromParcel(Parcel in) {
            NativeAction nativeAction = new NativeAction();
            nativeAction.mId = in.readInt();
            nativeAction.mName = in.readString();
            nativeAction.mVerb = in.readString();
            nativeAction.mIcon = in.readString();
            nativeAction.mRewardValue = in.readInt();
            nativeAction.mUrl = in.readString();
            return nativeAction;
        }

        @Override
        public NativeAction[] newArray(int size) {
            return new NativeAction[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeString(mName);
        dest.writeString(mVerb);
        dest.writeString(mIcon);
        dest.writeInt(mRewardValue);
        dest.writeString(mUrl);
    }
}
