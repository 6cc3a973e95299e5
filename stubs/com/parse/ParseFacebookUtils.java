/*
 * Stand-in for the Parse SDK's Facebook utilities: records the call.
 */
package com.parse;

import android.content.Context;
import android.util.Log;

public class ParseFacebookUtils {

    public static void initialize(Context context) {
        Log.d(Parse.TAG, "ParseFacebookUtils.initialize");
    }
}
