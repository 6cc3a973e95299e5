/*
 * Stand-in for the Parse SDK (com.parse), whose backend these machines cannot reach. The classes
 * of this package keep their objects and users in memory, shared by the process.
 */
package com.parse;

import android.content.Context;
import android.util.Log;

public class Parse {

    static final String TAG = "ParseStandIn";

    public static void initialize(Context context, String applicationId, String clientKey) {
        Log.d(TAG, "initialize " + applicationId);
    }
}
