/*
 * Holds table names, column names and CREATE statements for per-level progress: a main table and a
 * temporary table, both keyed by level id and referencing LEVEL._id.
 */
package com.lanrevio.mathacademy.database.model;

public class LevelProgressionDB {
    public static final String TABLENAME = "LEVEL_PROGRESSION";
    public static final String TABLENAME_TMP = TABLENAME + "_TMP";
    public static final String LEVEL_ID_COLUMN = "LEVEL_ID";
    public static final String STATUS_COLUMN = "STATUS";
    public static final String INDICATIONS_COLUMN = "INDICATIONS";
    public static final String SOLUTION_USED_COLUMN = "SOLUTION_USED";
    public static final String ALIAS = "LP";

    /**
     * The PRIMARY KEY on LEVEL_ID allows one progress row per level, and IF NOT EXISTS lets this
     * statement run again without error.
     */
    public static final String SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS '" + TABLENAME + "' ("
            + "'" + LEVEL_ID_COLUMN + "' INTEGER, '"
            + STATUS_COLUMN + "' INTEGER, '"
            + INDICATIONS_COLUMN + "' INTEGER, '"
            + SOLUTION_USED_COLUMN + "' INTEGER, "
            + "FOREIGN KEY (" + LEVEL_ID_COLUMN + ") REFERENCES " + LevelDB.TABLENAME + " (" + LevelDB.ID_COLUMN + "), "
            + "PRIMARY KEY (" + LEVEL_ID_COLUMN + ")"
            + ")";
    /**
     * The temporary table has only LEVEL_ID, STATUS and INDICATIONS, with no SOLUTION_USED column,
     * so copying rows between the two tables has to name columns explicitly.
     */
    public static final String SQL_CREATE_TMP_TABLE = "CREATE TABLE IF NOT EXISTS '" + TABLENAME_TMP + "' ("
            + "'" + LEVEL_ID_COLUMN + "' INTEGER, '"
            + STATUS_COLUMN + "' INTEGER, '"
            + INDICATIONS_COLUMN + "' INTEGER, "
            + "FOREIGN KEY (" + LEVEL_ID_COLUMN + ") REFERENCES " + LevelDB.TABLENAME + " (" + LevelDB.ID_COLUMN + "), "
            + "PRIMARY KEY (" + LEVEL_ID_COLUMN + ")"
            + ")";
    public static final String SQL_CREATE_INDEX = "CREATE INDEX IF NOT EXISTS LEVEL_PROGRESSION_IDX ON " + TABLENAME + "(" + LEVEL_ID_COLUMN + ")";
}
