/*
 * Stand-in for an AdMob native app-install ad: a plain placeholder ad, loaded with no network.
 */
package com.google.android.gms.ads.formats;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.google.android.gms.ads.AdLoader;

/**
 * Every getter returns a fixed placeholder value rather than the served ad content that AdMob's
 * ads give.
 */
public class NativeAppInstallAd {

    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }

    public CharSequence getHeadline() {
        return "Sample app";
    }

    public CharSequence getCallToAction() {
        return "Install";
    }

    public Drawable getIcon() {
        return new ColorDrawable(Color.rgb(0x26, 0xA6, 0x9A));
    }

    public Drawable getAttributionIcon() {
        return new ColorDrawable(Color.rgb(0xF7, 0xD1, 0x54));
    }

    public CharSequence getAttributionText() {
        return "Ad";
    }

    public Double getStarRating() {
        return 4.0;
    }

    public void performClick(int assetId) {
        Log.d(AdLoader.TAG, "app install ad clicked, asset " + assetId);
    }
}
