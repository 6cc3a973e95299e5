/*
 * Stand-in for the Parse SDK's Twitter utilities: records the call.
 */
package com.parse;

import android.util.Log;

public class ParseTwitterUtils {

    public static void initialize(String consumerKey, String consumerSecret) {
        Log.d(Parse.TAG, "ParseTwitterUtils.initialize");
    }
}
