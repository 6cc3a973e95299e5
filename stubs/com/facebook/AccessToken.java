/*
 * Stand-in for the Facebook SDK's access token: none until a login.
 */
package com.facebook;

public class AccessToken {

    private static AccessToken sCurrentAccessToken;

    private final String mToken;

    public AccessToken(String token) {
        mToken = token;
    }

    public static AccessToken getCurrentAccessToken() {
        return sCurrentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        sCurrentAccessToken = accessToken;
    }

    public String getToken() {
        return mToken;
    }
}
