/*
 * Stand-in for the Twitter kit's key and secret.
 */
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {

    private final String mConsumerKey;

    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
        mConsumerKey = consumerKey;
    }
}
