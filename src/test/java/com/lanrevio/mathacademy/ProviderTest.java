/*
 * Tests the app's content provider through the application's ContentResolver. Before each test the
 * data import runs to its end on the test thread. Each test then writes progression through Level
 * and Pack objects from GameRulesTest, or through the resolver itself, and reads the rows back by
 * URI path. levelRow and count are the read helpers: levelRow leaves its cursor on the first row
 * for the caller to read and close, while count closes its own cursor.
 */
package com.lanrevio.mathacademy;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.lanrevio.mathacademy.model.Level;
import com.lanrevio.mathacademy.model.Pack;
import com.lanrevio.mathacademy.thread.DataThread;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The content provider's queries and its progression writes.
 */
public class ProviderTest extends AppTest {

    private ContentResolver mResolver;

    @Before
    public void importData() {
        // run() is called directly instead of starting a thread, so every table is filled before
        // the first query.
        new DataThread(null).run();
        mResolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    private Cursor levelRow(int levelId) {
        // The returned cursor is already on its first row and must be closed by the caller; when
        // no row matches, reading a column fails.
        Cursor cursor = mResolver.query(uri("/level_progression"), null, "_id = ?", new String[]{String.valueOf(levelId)}, null);
        cursor.moveToFirst();
        return cursor;
    }

    private int count(String path, String selection) {
        Cursor cursor = mResolver.query(uri(path), null, selection, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void levelProgressionIsInsertedThenUpdated() {
        // The first save, with its hint, inserts the row; the later save is done after the level
        // is resolved and another hint is used, and it passes false.
        Level level = GameRulesTest.level(1);
        level.useIndication();
        level.saveProgression(true);
        level.setResolved();
        level.useIndication();
        level.saveProgression(false);

        // A single row for LEVEL_ID 1 shows that the second save updated the row instead of adding
        // one.
        assertEquals(1, count("/level_progression", "LEVEL_ID = 1"));
        Cursor row = levelRow(1);
        assertEquals(Level.STATUS_RESOLVED, row.getInt(row.getColumnIndexOrThrow("STATUS")));
        // Saved without its hints, the row keeps those of the last save with them.
        assertEquals(1, row.getInt(row.getColumnIndexOrThrow("INDICATIONS")));
        row.close();

        // useSolution writes SOLUTION_USED on its own, with no saveProgression call, and a fresh
        // query shows it.
        level.useSolution();
        row = levelRow(1);
        assertEquals(1, row.getInt(row.getColumnIndexOrThrow("SOLUTION_USED")));
        row.close();
    }

    @Test
    public void aCompletedPackUnlocksTheNextOneOnce() {
        Pack first = GameRulesTest.storedPack(0);
        first.setCompleted();
        // storedPack(0) is PACK_ID 1: completing it marks it 1 and adds a row for PACK_ID 2 at
        // status 0, for two rows in all.
        assertEquals(2, count("/pack", "PACK_ID IS NOT NULL"));
        assertEquals(1, count("/pack", "PACK_ID = 1 AND STATUS = 1"));
        assertEquals(1, count("/pack", "PACK_ID = 2 AND STATUS = 0"));

        // The next pack already has its row: a second save leaves it.
        Pack second = GameRulesTest.storedPack(1);
        // Completing pack 2 adds a row for pack 3, which gives three rows.
        second.setCompleted();
        Pack again = GameRulesTest.storedPack(0);
        // Setting the status back to uncompleted lets setCompleted run again on pack 1; pack 2
        // keeps its single row, still at status 1.
        again.setStatus(Pack.STATUS_UNCOMPLETED);
        again.setCompleted();
        assertEquals(1, count("/pack", "PACK_ID = 2 AND STATUS = 1"));
        assertEquals(3, count("/pack", "PACK_ID IS NOT NULL"));
    }

    @Test
    public void bulkProgressionReplacesRowsAndClearsTheirHints() {
        Level level = GameRulesTest.level(5);
        level.useIndication();
        level.saveProgression(true);
        level.useSolution();

        // The bulk row carries only LEVEL_ID and STATUS, so the replaced row comes back with
        // INDICATIONS 0 and SOLUTION_USED null, even though both were set just before.
        ContentValues row = new ContentValues();
        row.put("LEVEL_ID", 5);
        row.put("STATUS", 1);
        assertEquals(1, mResolver.bulkInsert(uri("/level_progression"), new ContentValues[]{row}));

        Cursor cursor = levelRow(5);
        assertEquals(1, cursor.getInt(cursor.getColumnIndexOrThrow("STATUS")));
        assertEquals(0, cursor.getInt(cursor.getColumnIndexOrThrow("INDICATIONS")));
        assertTrue(cursor.isNull(cursor.getColumnIndexOrThrow("SOLUTION_USED")));
        cursor.close();
    }

    @Test
    public void progressionQueriesCountByPack() {
        progress(1, 2);
        // The home screen's query: one row per unlocked pack.
        Cursor cursor = mResolver.query(uri("/pack_level_progression"), new String[]{"P._id", "POINTS",
                        "(SELECT COUNT(*) FROM LEVEL E, LEVEL_PROGRESSION LP WHERE LP.LEVEL_ID = E._id AND LP.STATUS = ? AND E.PACK_ID = P._id) as RESOLVED"},
                "PP.STATUS >= ? AND PP.PACK_ID = P._id", new String[]{"1", "0"}, "P._id ASC");
        // The ? placeholders bind in the order they appear in the built statement, projection
        // first: "1" goes to the resolved-levels subquery and "0" to the lowest pack status,
        // giving one row for each of the two unlocked packs.
        assertEquals(2, cursor.getCount());
        cursor.moveToFirst();
        assertEquals(10, cursor.getInt(2));
        cursor.moveToNext();
        assertEquals(2, cursor.getInt(2));
        cursor.close();

        // The cloud merge's count of resolved levels.
        cursor = mResolver.query(uri("/parse_progression"), new String[]{"COUNT(*)"},
                "LP.STATUS = ? AND LP.LEVEL_ID = E._id AND E.PACK_ID = P._id", new String[]{"1"}, null);
        cursor.moveToFirst();
        // 12 is the 10 resolved levels of the first pack plus the 2 of the second.
        assertEquals(12, cursor.getInt(0));
        cursor.close();
    }

    @Test
    public void unknownPathsAreRefused() {
        // Both a query on an unknown path and an insert on a path that only supports reads throw
        // UnsupportedOperationException, and the message names the path.
        try {
            mResolver.query(uri("/pack_progression"), null, null, null, null);
            fail();
        } catch (UnsupportedOperationException e) {
            assertTrue(e.getMessage().contains("pack_progression"));
        }
        try {
            mResolver.insert(uri("/level"), new ContentValues());
            fail();
        } catch (UnsupportedOperationException e) {
            assertTrue(e.getMessage().contains("level"));
        }
    }
}
