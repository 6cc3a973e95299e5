/*
 * Stand-in for the Parse SDK's object. A save stores a copy of the object in the process-wide
 * in-memory backend and gives it an id; a fetch reads that copy back. Objects put as values are
 * saved with their holder and come back from a fetch as pointers, whose data a fetch brings.
 * Callbacks are posted to the main looper.
 */
package com.parse;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class ParseObject {

    private static final String KEY_ACL = "_acl";

    /**
     * Saved copies by object id; a value that is an object is kept as a {@link Pointer}.
     */
    static final Map<String, Map<String, Object>> sBackend = new HashMap<>();
    private static int sLastId;

    private final String mClassName;
    String mObjectId;
    final Map<String, Object> mData = new HashMap<>();
    private boolean mDataAvailable = true;
    private ParseACL mACL;

    private static class Pointer {
        final String mClassName;
        final String mObjectId;

        Pointer(String className, String objectId) {
            mClassName = className;
            mObjectId = objectId;
        }
    }

    public ParseObject(String className) {
        mClassName = className;
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public void put(String key, Object value) {
        synchronized (sBackend) {
            mData.put(key, value);
        }
    }

    public boolean has(String key) {
        synchronized (sBackend) {
            return mData.containsKey(key);
        }
    }

    public int getInt(String key) {
        synchronized (sBackend) {
            Object value = mData.get(key);
            return value instanceof Number ? ((Number) value).intValue() : 0;
        }
    }

    public ParseObject getParseObject(String key) {
        synchronized (sBackend) {
            Object value = mData.get(key);
            return value instanceof ParseObject ? (ParseObject) value : null;
        }
    }

    public String getObjectId() {
        return mObjectId;
    }

    public void setACL(ParseACL acl) {
        mACL = acl;
    }

    public void saveInBackground() {
        saveInBackground(null);
    }

    public void saveInBackground(final SaveCallback callback) {
        save();
        if (callback != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.done(null);
                }
            });
        }
    }

    public void saveEventually() {
        save();
    }

    /**
     * Like Parse, a save sends the fields this object holds: the saved copy keeps the others, so
     * a pointer never fetched changes nothing.
     */
    void save() {
        synchronized (sBackend) {
            Map<String, Object> saved = mObjectId == null ? null : sBackend.get(mObjectId);
            Map<String, Object> copy = saved == null ? new HashMap<String, Object>() : new HashMap<>(saved);
            for (Map.Entry<String, Object> entry : mData.entrySet()) {
                if (entry.getValue() instanceof ParseObject) {
                    ParseObject child = (ParseObject) entry.getValue();
                    child.save();
                    copy.put(entry.getKey(), new Pointer(child.mClassName, child.mObjectId));
                } else {
                    copy.put(entry.getKey(), entry.getValue());
                }
            }
            if (mACL != null) {
                copy.put(KEY_ACL, mACL.mUserId);
            }
            if (mObjectId == null) {
                mObjectId = String.format("%s%06d", mClassName.substring(0, 1).toLowerCase(), ++sLastId);
            }
            sBackend.put(mObjectId, copy);
            Log.d(Parse.TAG, "saved " + mClassName + " " + mObjectId + " " + copy.keySet());
        }
    }

    public void fetchInBackground(final GetCallback<ParseObject> callback) {
        final ParseException e = fetch();
        post(new Runnable() {
            @Override
            public void run() {
                callback.done(e == null ? ParseObject.this : null, e);
            }
        });
    }

    public void fetchIfNeededInBackground(final GetCallback<ParseObject> callback) {
        if (mDataAvailable) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.done(ParseObject.this, null);
                }
            });
        } else {
            fetchInBackground(callback);
        }
    }

    /**
     * Replaces the data by the saved copy. Refused when the object was never saved, or when its
     * access list names another user than the current one.
     */
    ParseException fetch() {
        synchronized (sBackend) {
            Map<String, Object> saved = mObjectId == null ? null : sBackend.get(mObjectId);
            ParseUser currentUser = ParseUser.getCurrentUser();
            if (saved == null || (saved.containsKey(KEY_ACL)
                    && (currentUser == null || !saved.get(KEY_ACL).equals(currentUser.getObjectId())))) {
                return new ParseException(ParseException.OBJECT_NOT_FOUND, "No object found for " + mObjectId);
            }
            mData.clear();
            for (Map.Entry<String, Object> entry : saved.entrySet()) {
                if (entry.getValue() instanceof Pointer) {
                    Pointer pointer = (Pointer) entry.getValue();
                    ParseObject child = new ParseObject(pointer.mClassName);
                    child.mObjectId = pointer.mObjectId;
                    child.mDataAvailable = false;
                    mData.put(entry.getKey(), child);
                } else if (!KEY_ACL.equals(entry.getKey())) {
                    mData.put(entry.getKey(), entry.getValue());
                }
            }
            mDataAvailable = true;
            return null;
        }
    }
}
