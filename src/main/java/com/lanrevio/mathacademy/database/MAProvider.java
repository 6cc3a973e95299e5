/*
 * Exposes the SQLite database through content URIs. A UriMatcher turns each WAPContract path into
 * an integer code, and each operation switches on that code to pick a table or join. Reads go
 * through SQLiteQueryBuilder over the joins defined in WAPContract, and single inserts, updates
 * and deletes touch only the two progression tables. bulkInsert loads LOCALE, PACK, LEVEL or
 * progression rows in one transaction. Every operation opens the database through the DBHelper
 * created in onCreate, so the first access may build or upgrade the schema.
 */
package com.lanrevio.mathacademy.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;

public class MAProvider extends ContentProvider {

    /**
     * Built once when the class loads. An unregistered path matches UriMatcher.NO_MATCH, which
     * falls to the default branch of every switch and throws.
     */
    private static final UriMatcher sUriMatcher = buildUriMatcher();

    /**
     * Match codes, one per registered path; only their distinctness matters.
     */
    private static final int LOCALE = 100;
    private static final int PACK = 200;
    private static final int PACK_UNIQUE = 201;
    private static final int LEVEL = 300;
    private static final int PACK_PROGRESSION = 400;
    private static final int LEVEL_PROGRESSION = 500;
    private static final int PACK_LEVEL_PROGRESSION = 600;
    private static final int PARSE_PROGRESSION = 700;

    private DBHelper mDBHelper;

    private static UriMatcher buildUriMatcher() {
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        final String authority = WAPContract.CONTENT_AUTHORITY;

        matcher.addURI(authority, WAPContract.PATH_LOCALE, LOCALE);
        matcher.addURI(authority, WAPContract.PATH_PACK, PACK);
        matcher.addURI(authority, WAPContract.PATH_PACK_UNIQUE, PACK_UNIQUE);
        matcher.addURI(authority, WAPContract.PATH_LEVEL, LEVEL);
        matcher.addURI(authority, WAPContract.PATH_PACK_PROGRESSION, PACK_PROGRESSION);
        matcher.addURI(authority, WAPContract.PATH_LEVEL_PROGRESSION, LEVEL_PROGRESSION);
        matcher.addURI(authority, WAPContract.PATH_PACK_LEVEL_PROGRESSION, PACK_LEVEL_PROGRESSION);
        matcher.addURI(authority, WAPContract.PATH_PARSE_PROGRESSION, PARSE_PROGRESSION);

        return matcher;
    }

    @Override
    public boolean onCreate() {
        // Only constructs the helper; no database file is opened until an operation calls
        // getWritableDatabase.
        mDBHelper = new DBHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // A writable handle is used even for reads, so a first query can trigger onCreate or
        // onUpgrade in DBHelper.
        final SQLiteDatabase db = mDBHelper.getWritableDatabase();
        final int match = sUriMatcher.match(uri);

        Cursor retCursor = null;
        switch(match) {
            case LOCALE: {
                final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
                queryBuilder.setTables("LOCALE");
                retCursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            }
            case PACK: {
                final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
                queryBuilder.setTables(WAPContract.PACK_JOIN_PACK_PROGRESSION);
                retCursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            }
            case PACK_UNIQUE: {
                final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
                queryBuilder.setTables("PACK");
                retCursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            }
            // LEVEL_PACK is a comma join of PACK and LEVEL with no join condition. The caller's
            // selection must tie E.PACK_ID to P._id, or every level is paired with every pack.
            case LEVEL: {
                final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
                queryBuilder.setTables(WAPContract.LEVEL_PACK);
                retCursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            }
            case LEVEL_PROGRESSION: {
                final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
                queryBuilder.setTables(WAPContract.LEVEL_JOIN_LEVEL_PROGRESSION);
                retCursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            }
            // Groups on P._id, so the result holds one row per pack. PACK_LEVEL_PROGRESSION also
            // has no join condition, so the selection has to link PP.PACK_ID to P._id.
            case PACK_LEVEL_PROGRESSION: {
                final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
                queryBuilder.setTables(WAPContract.PACK_LEVEL_PROGRESSION);
                retCursor = queryBuilder.query(db, projection, selection, selectionArgs, "P._id", null, sortOrder);
                break;
            }
            // Joins four tables by comma and groups on the LOCALE alias L, giving one row per
            // distinct locale id; the selection must supply every join condition.
            case PARSE_PROGRESSION: {
                final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
                queryBuilder.setTables(WAPContract.PARSE_PROGRESSION);
                retCursor = queryBuilder.query(db, projection, selection, selectionArgs, "L._id", null, sortOrder);
                break;
            }
            default: throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        return retCursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        long _id;
        final int match = sUriMatcher.match(uri);
        switch (match) {
            case PACK_PROGRESSION:
                _id = db.insert("PACK_PROGRESSION", null, contentValues);
                break;
            case LEVEL_PROGRESSION:
                _id = db.insert("LEVEL_PROGRESSION", null, contentValues);
                break;
            default:
                throw new UnsupportedOperationException("Unknown URI: " + uri);
        }

        Uri returnUri = Uri.parse(WAPContract.BASE_CONTENT_URI + "/" + _id);

        return returnUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        final int match = sUriMatcher.match(uri);
        int rowDeleted;

        switch (match) {
            case PACK_PROGRESSION:
                rowDeleted = db.delete("PACK_PROGRESSION", selection, selectionArgs);
                break;
            case LEVEL_PROGRESSION:
                rowDeleted = db.delete("LEVEL_PROGRESSION", selection, selectionArgs);
                break;
            default:
                throw new UnsupportedOperationException("Unknown URI: " + uri);
        }

        // Observers of the URI are notified after every delete, even when rowDeleted is 0.
        getContext().getContentResolver().notifyChange(uri, null);

        return rowDeleted;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        final int match = sUriMatcher.match(uri);
        int rowsUpdated;

        switch (match) {
            case PACK_PROGRESSION:
                rowsUpdated = db.update("PACK_PROGRESSION", contentValues, selection,
                        selectionArgs);
                break;
            case LEVEL_PROGRESSION:
                rowsUpdated = db.update("LEVEL_PROGRESSION", contentValues, selection,
                        selectionArgs);
                break;
            default:
                throw new UnsupportedOperationException("Unknown URI: " + uri);
        }

        getContext().getContentResolver().notifyChange(uri, null);
        return rowsUpdated;
    }

    @Override
    public int bulkInsert (Uri uri, ContentValues[] values) {
        final SQLiteDatabase db = mDBHelper.getWritableDatabase();
        final int match = sUriMatcher.match(uri);
        int countInsert = 0;
        // One transaction wraps the whole batch. Any exception, including the unknown-URI throw,
        // leaves setTransactionSuccessful uncalled, so endTransaction in the finally block rolls
        // back every row already executed.
        db.beginTransaction();

        SQLiteStatement dbStatement = null;
        try {

            switch (match) {
                case LOCALE:
                    // This is a plain INSERT, so an _id already present raises a constraint error
                    // and aborts the batch; the table must be emptied first, which
                    // DBHelper.deleteAllData does.
                    dbStatement = db.compileStatement("INSERT INTO LOCALE(_id, ISO, LANGUAGE, POSITION) VALUES (?,?,?,?);");
                    // Values are read as strings and bound as text, and SQLite's column affinity
                    // turns numeric text such as "3" into an INTEGER in INTEGER columns. A missing
                    // key makes getAsString return null, which bindString rejects with
                    // IllegalArgumentException, aborting the batch.
                    for(ContentValues value : values){
                        dbStatement.bindString(1, value.getAsString("_id"));
                        dbStatement.bindString(2, value.getAsString("ISO"));
                        dbStatement.bindString(3, value.getAsString("LANGUAGE"));
                        dbStatement.bindString(4, value.getAsString("POSITION"));
                        dbStatement.execute();
                    }
                    db.setTransactionSuccessful();
                    // The count is the array length rather than a tally of rows, and this line is
                    // reached only after every row has executed; an empty array commits nothing
                    // and returns 0.
                    countInsert = values.length;
                    break;
                case PACK:
                    dbStatement = db.compileStatement("INSERT INTO PACK(_id, SIZE, POINTS, POSITION) VALUES (?,?,?,?);");
                    for(ContentValues value : values){
                        dbStatement.bindString(1, value.getAsString("_id"));
                        dbStatement.bindString(2, value.getAsString("SIZE"));
                        dbStatement.bindString(3, value.getAsString("POINTS"));
                        dbStatement.bindString(4, value.getAsString("POSITION"));
                        dbStatement.execute();
                    }
                    db.setTransactionSuccessful();
                    countInsert = values.length;
                    break;
                case LEVEL:
                    dbStatement = db.compileStatement("INSERT INTO LEVEL(_id, GRID, ANSWERS, POSITION, PACK_ID, FIND_BY, SOLUTION) VALUES (?,?,?,?,?,?,?);");
                    for(ContentValues value : values){
                        dbStatement.bindString(1, value.getAsString("_id"));
                        dbStatement.bindString(2, value.getAsString("GRID"));
                        dbStatement.bindString(3, value.getAsString("ANSWERS"));
                        dbStatement.bindString(4, value.getAsString("POSITION"));
                        // With foreign keys enabled by DBHelper.onOpen, each PACK_ID must already
                        // exist in PACK, so packs have to be bulk-inserted before their levels.
                        dbStatement.bindString(5, value.getAsString("PACK_ID"));
                        // FIND_BY is a REAL column, so text like "0.5" is stored as the number
                        // 0.5.
                        dbStatement.bindString(6, value.getAsString("FIND_BY"));
                        dbStatement.bindString(7, value.getAsString("SOLUTION"));
                        dbStatement.execute();
                    }
                    db.setTransactionSuccessful();
                    countInsert = values.length;
                    break;
                case PACK_PROGRESSION:
                    // OR REPLACE makes a repeated PACK_ID, the primary key, overwrite the existing
                    // row instead of failing.
                    dbStatement = db.compileStatement("INSERT OR REPLACE  INTO PACK_PROGRESSION(PACK_ID, STATUS) VALUES (?,?);");
                    for(ContentValues value : values){
                        dbStatement.bindString(1, value.getAsString("PACK_ID"));
                        dbStatement.bindString(2, value.getAsString("STATUS"));
                        dbStatement.execute();
                    }
                    db.setTransactionSuccessful();
                    countInsert = values.length;
                    break;
                case LEVEL_PROGRESSION:
                    // STATUS comes from the values, but INDICATIONS is always set to 0.
                    // SOLUTION_USED is not listed, so replacing an existing level row deletes the
                    // old row and leaves SOLUTION_USED NULL.
                    dbStatement = db.compileStatement("INSERT OR REPLACE INTO LEVEL_PROGRESSION(LEVEL_ID, STATUS, INDICATIONS) VALUES (?,?,?);");
                    for(ContentValues value : values){
                        dbStatement.bindString(1, value.getAsString("LEVEL_ID"));
                        dbStatement.bindString(2, value.getAsString("STATUS"));
                        dbStatement.bindString(3, "0");
                        dbStatement.execute();
                    }
                    db.setTransactionSuccessful();
                    countInsert = values.length;
                    break;
                default:
                    throw new UnsupportedOperationException("Unknown URI: " + uri);
            }


        } finally {
            // The statement is still null if the URI did not match, so it is closed only when it
            // was compiled, and always before the transaction ends.
            if (dbStatement != null) {
                dbStatement.close();
            }
            db.endTransaction();
        }
        return countInsert;
    }


}
