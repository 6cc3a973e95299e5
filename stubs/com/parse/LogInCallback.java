/*
 * Stand-in for the Parse SDK's log-in callback.
 */
package com.parse;

public interface LogInCallback {
    void done(ParseUser user, ParseException e);
}
