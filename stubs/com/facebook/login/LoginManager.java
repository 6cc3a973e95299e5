/*
 * Stand-in for the Facebook SDK's login: it signs in locally, sets the current token and reports
 * success to the registered callback.
 */
package com.facebook.login;

import android.app.Activity;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;

import java.util.Collection;
import java.util.UUID;

public class LoginManager {

    private static final LoginManager sInstance = new LoginManager();

    private FacebookCallback<LoginResult> mCallback;

    public static LoginManager getInstance() {
        return sInstance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        mCallback = callback;
    }

    /**
     * No Facebook login screen opens: unlike the SDK, this always succeeds at once with a random
     * token.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final AccessToken accessToken = new AccessToken(UUID.randomUUID().toString());
        AccessToken.setCurrentAccessToken(accessToken);
        Log.d(FacebookSdk.TAG, "logged in, permissions " + permissions);
        final FacebookCallback<LoginResult> callback = mCallback;
        if (callback != null) {
            FacebookSdk.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(new LoginResult(accessToken));
                }
            });
        }
    }
}
