/*
 * Stand-in for the Twitter kit's tweet composer: the builder makes a plain share intent
 * (ACTION_SEND, text/plain) with the tweet and the link as text and the image as stream; the
 * app that receives it answers through the activity result.
 */
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.net.URL;

import io.fabric.sdk.android.Kit;

public class TweetComposer extends Kit {

    public static class Builder {
        private String mText;
        private URL mUrl;
        private Uri mImageUri;

        public Builder(Context context) {
        }

        public Builder text(String text) {
            mText = text;
            return this;
        }

        public Builder url(URL url) {
            mUrl = url;
            return this;
        }

        public Builder image(Uri imageUri) {
            mImageUri = imageUri;
            return this;
        }

        public Intent createIntent() {
            StringBuilder text = new StringBuilder();
            if (mText != null) {
                text.append(mText);
            }
            if (mUrl != null) {
                text.append(text.length() > 0 ? " " : "").append(mUrl);
            }
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, text.toString());
            if (mImageUri != null) {
                intent.putExtra(Intent.EXTRA_STREAM, mImageUri);
            }
            return intent;
        }
    }
}
