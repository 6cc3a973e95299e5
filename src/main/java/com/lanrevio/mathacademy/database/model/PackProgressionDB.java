/*
 * Holds names and CREATE statements for per-pack status: a main table and a temporary table with
 * identical columns, each allowing one row per pack id.
 */
package com.lanrevio.mathacademy.database.model;

public class PackProgressionDB {
    public static final String TABLENAME = "PACK_PROGRESSION";
    public static final String TABLENAME_TMP = TABLENAME + "_TMP";
    public static final String PACK_ID_COLUMN = "PACK_ID";
    public static final String STATUS_COLUMN = "STATUS";
    public static final String ALIAS = "PP";
    public static final String SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS '" + TABLENAME + "' ("
            + "'" + PACK_ID_COLUMN + "' INTEGER, '"
            + STATUS_COLUMN + "' INTEGER, "
            + "FOREIGN KEY (" + PACK_ID_COLUMN + ") REFERENCES " + PackDB.TABLENAME + " (" + PackDB.ID_COLUMN + "), "
            + "PRIMARY KEY (" + PACK_ID_COLUMN + ")"
            + ")";

    /**
     * Same columns and key as the main table, so rows can move between the two with a
     * column-for-column copy.
     */
    public static final String SQL_CREATE_TMP_TABLE = "CREATE TABLE IF NOT EXISTS '" + TABLENAME_TMP + "' ("
            + "'" + PACK_ID_COLUMN + "' INTEGER, '"
            + STATUS_COLUMN + "' INTEGER, "
            + "FOREIGN KEY (" + PACK_ID_COLUMN + ") REFERENCES " + PackDB.TABLENAME + " (" + PackDB.ID_COLUMN + "), "
            + "PRIMARY KEY (" + PACK_ID_COLUMN + ")"
            + ")";
    /**
     * IF NOT EXISTS on the index, as on both tables, lets this run again without error.
     */
    public static final String SQL_CREATE_INDEX = "CREATE INDEX IF NOT EXISTS PACK_PROGRESSION_IDX ON " + TABLENAME + "(" + PACK_ID_COLUMN + ")";

}
