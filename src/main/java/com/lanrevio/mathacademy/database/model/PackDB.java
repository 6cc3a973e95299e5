/*
 * Defines the PACK table, which LEVEL and PACK_PROGRESSION reference by _id, and bulk-inserts a
 * list of Pack objects through the content resolver at the /pack path of the contract's base URI.
 */
package com.lanrevio.mathacademy.database.model;

import android.content.ContentValues;
import android.net.Uri;

import com.lanrevio.mathacademy.AppController;
import com.lanrevio.mathacademy.database.WAPContract;
import com.lanrevio.mathacademy.model.Pack;

import java.util.List;

public class PackDB {

    public static final String TABLENAME = "PACK";
    public static final String ID_COLUMN = "_id";
    public static final String SIZE_COLUMN = "SIZE";
    public static final String POINTS_COLUMN = "POINTS";
    public static final String POSITION_COLUMN = "POSITION";
    public static final String ALIAS = "P";
    /**
     * Created without IF NOT EXISTS, so it succeeds only where PACK is absent; _id as INTEGER
     * PRIMARY KEY rejects a second pack with the same id.
     */
    public static final String SQL_CREATE_TABLE = "CREATE TABLE '" + TABLENAME + "' ("
            + "'" + ID_COLUMN + "' INTEGER PRIMARY KEY, "
            + "'" + SIZE_COLUMN + "' INTEGER, "
            + "'" + POINTS_COLUMN + "' INTEGER, "
            + "'" + POSITION_COLUMN + "' INTEGER"
            + ")";

    /**
     * position and index rise together from 0, so POSITION always equals the array slot; the
     * third pack gets 2. Returns the list size, not the bulkInsert result.
     */
    public static int insertList(List<Pack> packList) {
        ContentValues[] packListCV = new ContentValues[packList.size()];
        int index = 0;
        int position = 0;

        for (Pack pack : packList) {
            // Capacity 6 is only a sizing hint; four values are put.
            ContentValues packCV = new ContentValues(6);
            packCV.put(ID_COLUMN, pack.getId());
            packCV.put(SIZE_COLUMN, pack.getSize());
            packCV.put(POINTS_COLUMN, pack.getPoints());
            // POSITION comes from the counter, not from the Pack, so stored order is the order of
            // packList.
            packCV.put(POSITION_COLUMN, position);
            packListCV[index++] = packCV;
            position++;
        }
        // An empty list still reaches bulkInsert with a zero-length array, and the method then
        // returns 0.
        AppController.getInstance()
                .getContentResolver()
                .bulkInsert(Uri.parse(WAPContract.BASE_CONTENT_URI + "/pack"), packListCV);
        return index;
    }
}
