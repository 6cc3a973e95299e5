/*
 * Stand-in for the Parse SDK's user: accounts (name and password) are kept in memory for the
 * process, and the logged-in user stays current until logOut.
 */
package com.parse;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Accounts and the current user live only in memory for the process, unlike Parse, which keeps the
 * current user on disk across restarts.
 */
public class ParseUser extends ParseObject {

    private static final Map<String, String[]> sAccounts = new HashMap<>();
    private static ParseUser sCurrentUser;

    private String mUsername;
    private String mPassword;

    public ParseUser() {
        super("_User");
    }

    public static ParseUser getCurrentUser() {
        return sCurrentUser;
    }

    public static void logOut() {
        Log.d(Parse.TAG, "log out");
        sCurrentUser = null;
    }

    public void setUsername(String username) {
        mUsername = username;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public void signUpInBackground(final SignUpCallback callback) {
        ParseException error = null;
        synchronized (sBackend) {
            // There is no check for a missing username or password here, unlike Parse, which
            // refuses them.
            if (sAccounts.containsKey(mUsername)) {
                error = new ParseException(ParseException.USERNAME_TAKEN, "Account already exists for this username.");
            } else {
                save();
                sAccounts.put(mUsername, new String[]{mPassword, mObjectId});
                sCurrentUser = this;
                Log.d(Parse.TAG, "signed up " + mUsername);
            }
        }
        final ParseException e = error;
        post(new Runnable() {
            @Override
            public void run() {
                callback.done(e);
            }
        });
    }

    public static void logInInBackground(String username, String password, final LogInCallback callback) {
        ParseUser loggedIn = null;
        ParseException error = null;
        synchronized (sBackend) {
            String[] account = sAccounts.get(username);
            if (account == null || !account[0].equals(password)) {
                error = new ParseException(ParseException.OBJECT_NOT_FOUND, "Invalid username/password.");
            } else {
                loggedIn = new ParseUser();
                loggedIn.mUsername = username;
                loggedIn.mObjectId = account[1];
                sCurrentUser = loggedIn;
                loggedIn.fetch();
                Log.d(Parse.TAG, "logged in " + username);
            }
        }
        final ParseUser user = loggedIn;
        final ParseException e = error;
        post(new Runnable() {
            @Override
            public void run() {
                callback.done(user, e);
            }
        });
    }
}
