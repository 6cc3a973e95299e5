/*
 * Stand-in for the AdMob native ad loader: each request is answered with one stand-in ad, posted
 * to the main looper.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.formats.NativeAppInstallAd;

public class AdLoader {

    public static final String TAG = "AdMobStandIn";

    private final String mAdUnitId;
    private final NativeAppInstallAd.OnAppInstallAdLoadedListener mListener;

    public AdLoader(Context context, String adUnitId, NativeAppInstallAd.OnAppInstallAdLoadedListener listener) {
        mAdUnitId = adUnitId;
        mListener = listener;
    }

    public void loadAd() {
        Log.d(TAG, "ad request " + mAdUnitId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mListener.onAppInstallAdLoaded(new NativeAppInstallAd());
            }
        });
    }
}
