/*
 * Plain data holder for a language entry: id, ISO code and language name. Gson fills it through
 * the keys i, c and l, using the no-argument constructor.
 */
package com.lanrevio.mathacademy.model;

import com.google.gson.annotations.SerializedName;

public class Locale {
    @SerializedName ("i")
    private int mId;
    @SerializedName ("c")
    private String mIso;
    @SerializedName ("l")
    private String mLanguage;

    public Locale() {
    }

    public Locale(int id, String iso, String language) {
        mId = id;
        mIso = iso;
        mLanguage = language;
    }

    public int getId() {
        return mId;
    }

    public String getIso() {
        return mIso;
    }

    public String getLanguage() {
        return mLanguage;
    }
}
