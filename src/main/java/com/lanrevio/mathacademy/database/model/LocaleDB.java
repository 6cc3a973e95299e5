/*
 * Defines the LOCALE table schema and bulk-inserts a list of Locale objects, one row per locale,
 * through the content resolver at the /locale path of the contract's base URI.
 */
package com.lanrevio.mathacademy.database.model;

import android.content.ContentValues;
import android.net.Uri;

import com.lanrevio.mathacademy.AppController;
import com.lanrevio.mathacademy.database.WAPContract;
import com.lanrevio.mathacademy.model.Locale;

import java.util.List;

public class LocaleDB {

    public static final String TABLENAME = "LOCALE";
    public static final String ID_COLUMN = "_id";
    public static final String ISO_COLUMN = "ISO";
    public static final String LANGUAGE_COLUMN = "LANGUAGE";
    public static final String POSITION_COLUMN = "POSITION";
    public static final String ALIAS = "L";
    /**
     * No IF NOT EXISTS here, unlike the progression tables, so this statement raises an SQLite
     * error if LOCALE already exists.
     */
    public static final String SQL_CREATE_TABLE = "CREATE TABLE '" + TABLENAME + "' ("
            + "'" + ID_COLUMN + "' INTEGER PRIMARY KEY, "
            + "'" + ISO_COLUMN + "' TEXT, "
            + "'" + LANGUAGE_COLUMN + "' TEXT,"
            + "'" + POSITION_COLUMN + "' INTEGER"
            + ")";

    public static int insertList(List<Locale> localeList) {
        ContentValues[] localeListCV = new ContentValues[localeList.size()];
        int index = 0;

        for (Locale locale : localeList) {
            // Initial capacity 4 matches the four columns put below.
            ContentValues localeCV = new ContentValues(4);
            localeCV.put(ID_COLUMN, locale.getId());
            localeCV.put(ISO_COLUMN, locale.getIso());
            localeCV.put(LANGUAGE_COLUMN, locale.getLanguage());
            // POSITION records list order from 0, so the first locale gets 0 and the second gets
            // 1.
            localeCV.put(POSITION_COLUMN, index);
            localeListCV[index++] = localeCV;
        }

        AppController.getInstance()
                .getContentResolver()
                .bulkInsert(Uri.parse(WAPContract.BASE_CONTENT_URI + "/locale"), localeListCV);
        // Returns the number of rows handed to bulkInsert, which equals the list size.
        return index;
    }
}
