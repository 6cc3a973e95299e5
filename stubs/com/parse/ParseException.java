/*
 * Stand-in for the Parse SDK's error.
 */
package com.parse;

/**
 * Keeps only two of the SDK's error codes.
 */
public class ParseException extends Exception {

    public static final int OBJECT_NOT_FOUND = 101;
    public static final int USERNAME_TAKEN = 202;

    private final int mCode;

    public ParseException(int code, String message) {
        super(message);
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }
}
