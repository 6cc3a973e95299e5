/*
 * Stand-in for the VK SDK (com.vk.sdk), whose login and wall need VK's servers. login starts a
 * login intent for a result; the answer to that request logs in (RESULT_OK) or fails.
 */
package com.vk.sdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.vk.sdk.api.VKError;

import java.util.Arrays;

public class VKSdk {

    static final String TAG = "VKStandIn";
    public static final String ACTION_LOGIN = "com.vk.sdk.action.LOGIN";
    public static final String EXTRA_SCOPE = "scope";
    public static final int LOGIN_REQUEST_CODE = 61992;

    private static VKAccessToken sAccessToken;

    public static void initialize(android.content.Context context) {
        Log.d(TAG, "initialize");
    }

    public static boolean isLoggedIn() {
        return sAccessToken != null;
    }

    public static void login(Activity activity, String... scope) {
        Log.d(TAG, "login " + Arrays.toString(scope));
        activity.startActivityForResult(new Intent(ACTION_LOGIN).putExtra(EXTRA_SCOPE, scope), LOGIN_REQUEST_CODE);
    }

    /**
     * @return whether the result was the answer to the login request
     */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data, VKCallback<VKAccessToken> callback) {
        if (requestCode != LOGIN_REQUEST_CODE) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK) {
            sAccessToken = new VKAccessToken();
            Log.d(TAG, "logged in");
            callback.onResult(sAccessToken);
        } else {
            callback.onError(new VKError(VKError.VK_CANCELED));
        }
        return true;
    }
}
