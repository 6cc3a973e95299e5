/*
 * Stand-in for the MoPub native ad loader: each request is answered with one stand-in ad, posted
 * to the main looper.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class MoPubNative {

    static final String TAG = "MoPubStandIn";

    public interface MoPubNativeNetworkListener {
        void onNativeLoad(NativeResponse nativeResponse);
    }

    private final String mAdUnitId;
    private final MoPubNativeNetworkListener mListener;

    public MoPubNative(Context context, String adUnitId, MoPubNativeNetworkListener listener) {
        mAdUnitId = adUnitId;
        mListener = listener;
    }

    public void makeRequest() {
        Log.d(TAG, "ad request " + mAdUnitId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mListener.onNativeLoad(new NativeResponse());
            }
        });
    }
}
