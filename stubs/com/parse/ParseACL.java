/*
 * Stand-in for the Parse SDK's access list: the object is readable and writable by one user only.
 */
package com.parse;

public class ParseACL {

    final String mUserId;

    public ParseACL(ParseUser user) {
        mUserId = user.getObjectId();
    }
}
