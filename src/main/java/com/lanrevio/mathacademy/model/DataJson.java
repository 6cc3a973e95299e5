/*
 * Holds the data set that Gson reads, whose JSON keys l, p and e fill lists of locales, packs and
 * levels.
 */
package com.lanrevio.mathacademy.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DataJson {
    @SerializedName("l")
    private List<Locale> mLocales;
    @SerializedName("p")
    private List<Pack> mPacks;
    @SerializedName("e")
    private List<Level> mLevels;

    public DataJson() {

    }

    /**
     * A list stays null when its key is absent from the JSON, so each clear method checks it
     * first.
     */
    public void clearLocales() {
        if (mLocales != null) mLocales.clear();
    }

    public void clearPacks() {
        if (mPacks != null) mPacks.clear();
    }

    public void clearLevels() {
        if (mLevels != null) mLevels.clear();
    }

    public List<Locale> getLocales() {
        return mLocales;
    }

    public List<Pack> getPacks() {
        return mPacks;
    }

    public List<Level> getLevels() {
        return mLevels;
    }
}
