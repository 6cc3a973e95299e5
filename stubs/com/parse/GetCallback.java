/*
 * Stand-in for the Parse SDK's fetch callback.
 */
package com.parse;

public interface GetCallback<T extends ParseObject> {
    void done(T object, ParseException e);
}
