/*
 * Stand-in for a MoPub native ad: a plain placeholder ad, loaded with no network.
 */
package com.mopub.nativeads;

import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

/**
 * Fixed placeholders replace MoPub's ad data, and clicks on a prepared view only log.
 */
public class NativeResponse {

    public String getTitle() {
        return "Sample game";
    }

    public String getCallToAction() {
        return "Play";
    }

    public void loadIconImage(ImageView imageView) {
        imageView.setImageDrawable(new android.graphics.drawable.ColorDrawable(Color.rgb(0x42, 0xA5, 0xF5)));
    }

    public Double getStarRating() {
        return 4.5;
    }

    public void prepare(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(MoPubNative.TAG, "native ad clicked");
            }
        });
    }
}
