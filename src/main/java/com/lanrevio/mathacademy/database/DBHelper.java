/*
 * Creates and maintains the app's SQLite schema. It holds three content tables (LOCALE, PACK,
 * LEVEL) that can be rebuilt, and two progression tables keyed by pack or level id that survive
 * rebuilds. onCreate builds every table and index, while onUpgrade drops and recreates only the
 * content tables. deleteAllData empties the content tables in one transaction and falls back to a
 * drop and recreate on error. Foreign keys are switched on for each writable connection and
 * switched off around bulk removal.
 */
package com.lanrevio.mathacademy.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanrevio.mathacademy.utils.AppLog;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes the framework call onUpgrade on existing installs, which discards
     * all LOCALE, PACK and LEVEL rows.
     */
    public static final int DATABASE_VERSION = 4;
    public static final String DATABASE_NAME = "madb.db";

    /**
     * The progression tables use IF NOT EXISTS, so createAllTables can run again after
     * dropDataTables, which leaves those tables in place; the content tables have no such guard
     * and must be absent when it runs.
     */
    private String[] mAllSqlCreateTable = {
            "CREATE TABLE 'LOCALE' ('_id' INTEGER PRIMARY KEY, 'ISO' TEXT, 'LANGUAGE' TEXT," +
                    "'POSITION' INTEGER)",
            "CREATE TABLE 'PACK' ('_id' INTEGER PRIMARY KEY, 'SIZE' INTEGER, 'POINTS' INTEGER, " +
                    "'POSITION' INTEGER)",
            "CREATE TABLE 'LEVEL' ('_id' INTEGER PRIMARY KEY, 'GRID' TEXT, 'ANSWERS' TEXT," +
                    "'POSITION' INTEGER, 'PACK_ID' INTEGER, 'FIND_BY' REAL, 'SOLUTION' TEXT, " +
                    "FOREIGN KEY (PACK_ID) REFERENCES PACK (_id))",
            "CREATE TABLE IF NOT EXISTS 'PACK_PROGRESSION' ('PACK_ID' INTEGER, 'STATUS' INTEGER," +
                    " FOREIGN KEY (PACK_ID) REFERENCES PACK (_id), PRIMARY KEY (PACK_ID))",
            "CREATE TABLE IF NOT EXISTS 'LEVEL_PROGRESSION' ('LEVEL_ID' INTEGER, 'STATUS' INTEGER" +
                    ", 'INDICATIONS' INTEGER, 'SOLUTION_USED' INTEGER," +
                    " FOREIGN KEY (LEVEL_ID) REFERENCES LEVEL (_id), PRIMARY KEY (LEVEL_ID))"
    };

    private String[] mAllSqlCreateIndex = {
            "CREATE INDEX IF NOT EXISTS LEVEL_IDX ON LEVEL(PACK_ID)",
            "CREATE INDEX IF NOT EXISTS PACK_PROGRESSION_IDX ON PACK_PROGRESSION(PACK_ID)",
            "CREATE INDEX IF NOT EXISTS LEVEL_PROGRESSION_IDX ON LEVEL_PROGRESSION(LEVEL_ID)"

    };


    /**
     * These are the tables the rebuild paths remove or empty; LEVEL comes before PACK because
     * LEVEL rows reference PACK ids.
     */
    private String[] mDropDataTable = {
            "LEVEL", "PACK", "LOCALE",
    };

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        AppLog.d("Create database");

        createAllTables(sqLiteDatabase);
        createAllIndex(sqLiteDatabase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        AppLog.d("Upgrade database version " + oldVersion + " to " + newVersion);
        dropDataTables(sqLiteDatabase);
        createAllTables(sqLiteDatabase);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // The foreign_keys setting belongs to the connection rather than the file, so it is
        // applied on every open.
        if (!db.isReadOnly()) {
            // Enable foreign key constraints
            db.execSQL("PRAGMA foreign_keys=ON;");
        }
    }

    private void createAllTables(SQLiteDatabase sqLiteDatabase) {
        for(String sqlCreateTable : mAllSqlCreateTable) {
            sqLiteDatabase.execSQL(sqlCreateTable);
        }
    }

    private void createAllIndex(SQLiteDatabase sqLiteDatabase) {
        for(String sqlCreateIndex : mAllSqlCreateIndex) {
            sqLiteDatabase.execSQL(sqlCreateIndex);
        }
    }

    private void dropDataTables(SQLiteDatabase sqLiteDatabase) {
        // Constraint checks are off while dropping, so that removing rows referenced from the
        // progression tables does not fail; they are turned back on afterwards.
        sqLiteDatabase.execSQL("PRAGMA foreign_keys=OFF;");
        for(String tableName : mDropDataTable) {
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + tableName);
        }
        sqLiteDatabase.execSQL("PRAGMA foreign_keys=ON;");
    }

    public void deleteAllData(SQLiteDatabase sqLiteDatabase) {

        // delete all data
        sqLiteDatabase.execSQL("PRAGMA foreign_keys=OFF;");


        boolean catchException = false;
        sqLiteDatabase.beginTransaction();
        try {
             for(String tableName : mDropDataTable) {
                sqLiteDatabase.delete(tableName, null, null);
            }
            // transaction success
            sqLiteDatabase.setTransactionSuccessful();
        } catch(Exception e) {
            // The exception is swallowed. Because setTransactionSuccessful was skipped,
            // endTransaction rolls back every delete, and the flag triggers the rebuild below.
            catchException = true;
        } finally {
            sqLiteDatabase.endTransaction();
            sqLiteDatabase.execSQL("PRAGMA foreign_keys=ON;");
        }

        // in case of error, recreate tables
        if(catchException) {
            dropDataTables(sqLiteDatabase);
            createAllTables(sqLiteDatabase);
        }
    }
}
