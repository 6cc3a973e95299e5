/*
 * Defines the LEVEL table schema and its pack index, and writes a list of Level objects into it in
 * one batch through the app's content resolver at the /level path. The same column constants feed
 * both the CREATE statement and the ContentValues keys, so renaming one keeps schema and inserts
 * in step.
 */
package com.lanrevio.mathacademy.database.model;

import android.content.ContentValues;
import android.net.Uri;

import com.lanrevio.mathacademy.AppController;
import com.lanrevio.mathacademy.database.WAPContract;
import com.lanrevio.mathacademy.model.Level;

import java.util.List;

public class LevelDB {
    public static final String TABLENAME = "LEVEL";
    public static final String ID_COLUMN = "_id";
    public static final String GRID_COLUMN = "GRID";
    public static final String SOLUTION_COLUMN = "SOLUTION";
    public static final String ANSWERS_COLUMN = "ANSWERS";
    public static final String POSITION_COLUMN = "POSITION";
    public static final String PACK_ID_COLUMN = "PACK_ID";
    public static final String FIND_BY_COLUMN = "FIND_BY";
    public static final String ALIAS = "E";
    /**
     * Plain CREATE TABLE without IF NOT EXISTS, so it only succeeds where LEVEL is absent; _id is
     * an INTEGER PRIMARY KEY, so a duplicate level id is rejected.
     */
    public static final String SQL_CREATE_TABLE = "CREATE TABLE '" + TABLENAME + "' ("
            + "'" + ID_COLUMN + "' INTEGER PRIMARY KEY, "
            + "'" + GRID_COLUMN + "' TEXT, "
            + "'" + ANSWERS_COLUMN + "' TEXT,"
            + "'" + POSITION_COLUMN + "' INTEGER, "
            + "'" + PACK_ID_COLUMN + "' INTEGER, "
            + "'" + FIND_BY_COLUMN + "' REAL, "
            + "'" + SOLUTION_COLUMN + "' TEXT, "
            + "FOREIGN KEY (" + PACK_ID_COLUMN + ") REFERENCES " + PackDB.TABLENAME + " (" + PackDB.ID_COLUMN + ")"
            + ")";
    /**
     * The index on PACK_ID serves lookups of all levels in one pack.
     */
    public static final String SQL_CREATE_INDEX = "CREATE INDEX IF NOT EXISTS LEVEL_IDX ON " + TABLENAME + "(" + PACK_ID_COLUMN + ")";

    public static int insertList(List<Level> levelList) {
        ContentValues[] levelListCV = new ContentValues[levelList.size()];
        int index = 0;

        for (Level level : levelList) {
            ContentValues levelCV = new ContentValues(7);
            levelCV.put(ID_COLUMN, level.getId());
            levelCV.put(GRID_COLUMN, level.getGridJson());
            levelCV.put(ANSWERS_COLUMN, level.getAnswersArrayJson());
            // POSITION comes from list order, not from the Level, so the third level in the list
            // is stored with 2; reordering the input changes stored positions.
            levelCV.put(POSITION_COLUMN, index);
            levelCV.put(PACK_ID_COLUMN, level.getPackId());
            levelCV.put(FIND_BY_COLUMN, level.getFindBy());
            levelCV.put(SOLUTION_COLUMN, level.getSolutionArrayJson());

            levelListCV[index++] = levelCV;
        }

        AppController.getInstance()
                .getContentResolver()
                .bulkInsert(Uri.parse(WAPContract.BASE_CONTENT_URI + "/level"), levelListCV);
        // Counts the rows built and ignores bulkInsert's return value; an empty list gives a
        // zero-length array and returns 0.
        return index;
    }
}
