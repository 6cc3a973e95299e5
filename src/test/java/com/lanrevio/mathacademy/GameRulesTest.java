/*
 * Checks the level rules without screens: expression evaluation and token comparison, matching an
 * answer in a level, and a game's state across answers, levels, parcels and hints. The last three
 * tests run the data import synchronously on the test thread, write progression through the
 * provider, then resolve a pack's last level against the stored data. The helpers build a fixed
 * 3x3 level, load a stored pack with its levels, submit every answer of the current level, and
 * send a game through a Parcel and back as a kept screen would.
 */
package com.lanrevio.mathacademy;

import android.app.Activity;
import android.database.Cursor;
import android.os.Parcel;

import com.lanrevio.mathacademy.fragment.LevelFragment;
import com.lanrevio.mathacademy.manager.PlayerManager;
import com.lanrevio.mathacademy.model.Game;
import com.lanrevio.mathacademy.model.Level;
import com.lanrevio.mathacademy.model.MathExpr;
import com.lanrevio.mathacademy.model.Pack;
import com.lanrevio.mathacademy.thread.DataThread;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The rules of a level: expressions, answers, the game's state.
 */
public class GameRulesTest extends AppTest {

    /**
     * A level of three answers on a 3x3 grid: 1+2, 2x3 twice.
     */
    static Level level(int id) {
        // The grid is one JSON row per expression, the answers are a JSON list, and the last JSON
        // gives for each answer the three cells it takes, one grid row each. Both 2*3 and 3*2 take
        // the same tokens, so one entered 2 x 3 can match either.
        return new Level(id, "[[\"1\",\"+\",\"2\"],[\"2\",\"*\",\"3\"],[\"2\",\"*\",\"3\"]]",
                "[\"1+2\",\"2*3\",\"3*2\"]", Level.STATUS_UNRESOLVED, 0, 50f,
                "[[[0,0],[1,0],[2,0]],[[0,1],[1,1],[2,1]],[[0,2],[1,2],[2,2]]]", false);
    }

    /**
     * A pack of the imported data, with its levels as stored.
     */
    static Pack storedPack(int position) {
        // The Pack constructor takes STATUS (column 4) before POSITION (column 3), hence the
        // indices out of order. One row is expected at that position; its levels are then loaded
        // as the level list screen loads them.
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri("/pack"),
                new String[]{"_id", "SIZE", "POINTS", "POSITION", "STATUS"}, "POSITION = ?",
                new String[]{String.valueOf(position)}, null);
        cursor.moveToFirst();
        Pack pack = new Pack(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2), cursor.getInt(4), cursor.getInt(3));
        cursor.close();
        pack.addLevels(LevelFragment.queryLevels(RuntimeEnvironment.getApplication(), pack));
        return pack;
    }

    static void findAll(Game game) {
        for (String answer : game.getLevel().getAnswersArray()) {
            game.getIndexOfGoodWord(answer);
        }
    }

    /**
     * The game as a kept screen brings it back.
     */
    static Game parcelled(Game game) {
        // Rewinding to 0 makes reading start where writing began; the restored game is built from
        // that data alone.
        Parcel parcel = Parcel.obtain();
        game.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Game restored = (Game) Game.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return restored;
    }

    @Test
    public void expressionsAreWorkedOutFromLeftToRight() {
        // No precedence: 2+3x4 is worked out as 2+3 = 5, then 5x4 = 20, and the bracketed form
        // gives the same 20. Division is integer (7/3 = 2), a trailing operator is dropped (2+3 =
        // 5), and an unknown operator throws with that message.
        assertEquals(20, MathExpr.evaluate("2+3x4"));
        assertEquals(20, MathExpr.evaluate("2+(3*4)"));
        assertEquals(2, MathExpr.evaluate("7/3"));
        assertEquals(5, MathExpr.evaluate("2 + 3 + "));
        try {
            MathExpr.evaluate("2 % 3");
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("% isn't valid operator", e.getMessage());
        }
    }

    @Test
    public void answersCompareTheirTokensAsMultisets() {
        // * and x count as the same token, as the token list of 12*3 shows. 2x6 and 3x4 are both
        // 12 but fail, and 2+2+2 against 2+2 fails on the count of 2s.
        assertTrue(MathExpr.isSameOperandAndOperator("4x3", "3*4"));
        assertTrue(MathExpr.isSameOperandAndOperator("2+2+3", "3+2+2"));
        assertFalse(MathExpr.isSameOperandAndOperator("2x6", "3x4"));
        assertFalse(MathExpr.isSameOperandAndOperator("2+2+2", "2+2"));
        assertEquals(Arrays.asList("12", "x", "3"), MathExpr.getOperandOperatorList("12*3"));
    }

    @Test
    public void theLiveLineShowsTheOrderOfWork() {
        // Once a multiplication follows an addition, the work so far is bracketed to show it is
        // done first; a trailing operator is dropped, and a result can only be shown when the line
        // ends on an operand.
        assertEquals("(2 + 3) x 4 ", MathExpr.getDisplaySequence("2 + 3 x 4 "));
        assertEquals("2 + 3 ", MathExpr.getDisplaySequence("2 + 3 - "));
        assertEquals("2 x 3 ", MathExpr.getDisplaySequence("2 x 3 "));
        assertFalse(MathExpr.canDisplayResult("2 + "));
        assertTrue(MathExpr.canDisplayResult("2 + 3 "));
    }

    @Test
    public void anAnswerNeedsItsValueAndItsTokens() {
        Level level = level(1);
        // The result lists the indices of the answers matched: 2 + 1 matches 1+2 (index 0), and 3
        // x 2 matches both 2*3 and 3*2. 6 x 1 is also 6 but with other tokens, so there is no
        // match.
        assertEquals(Arrays.asList(0), level.checkAnswer("2 + 1 "));
        assertEquals(Arrays.asList(1, 2), level.checkAnswer("3 x 2 "));
        // Same value, other tokens.
        assertNull(level.checkAnswer("6 x 1 "));
        assertNull(level.checkAnswer("1 + + "));
    }

    @Test
    public void theGameMarksEachAnswerOnce() {
        Pack pack = new Pack(1, 3, 10, Pack.STATUS_UNCOMPLETED, 0);
        pack.addLevel(level(1));
        pack.addLevel(level(2));
        Game game = new Game(pack, 0);

        // Each entry marks the first matching answer not yet found: index 1, then 2, then -1 once
        // both are taken. The level is complete only after 1 + 2 marks index 0.
        assertEquals(1, game.getIndexOfGoodWord("2 x 3 "));
        assertEquals(2, game.getIndexOfGoodWord("2 x 3 "));
        assertEquals(-1, game.getIndexOfGoodWord("2 x 3 "));
        assertFalse(game.isAllWordFind());
        assertEquals(0, game.getIndexOfGoodWord("1 + 2 "));
        assertTrue(game.isAllWordFind());

        assertFalse(game.isLastLevelOfPack());
        // Moving on from the last level returns false and stays on it, id 2.
        assertTrue(game.nextLevel());
        assertEquals(2, game.getLevel().getId());
        assertFalse(game.isAllWordFind());
        assertTrue(game.isLastLevelOfPack());
        assertFalse(game.nextLevel());
        assertEquals(2, game.getLevel().getId());
    }

    @Test
    public void aGameSurvivesAParcel() {
        Pack pack = new Pack(1, 3, 10, Pack.STATUS_UNCOMPLETED, 0);
        pack.addLevel(level(1));
        pack.addLevel(level(2));
        // Starting at index 1 puts the game on level id 2; the found answer must survive the
        // parcel, so the restored game rejects it with -1.
        Game game = new Game(pack, 1);
        game.getIndexOfGoodWord("1 + 2 ");

        Game restored = parcelled(game);

        assertEquals(1, restored.getNumLevel());
        assertEquals(2, restored.getLevel().getId());
        assertEquals(2, restored.getPack().getLevels().size());
        assertEquals(-1, restored.getIndexOfGoodWord("1 + 2 "));
        assertEquals(Arrays.deepToString(game.getLevel().getGrid()), Arrays.deepToString(restored.getLevel().getGrid()));
        assertEquals(Arrays.deepToString(game.getLevel().getSolutionArray().toArray()),
                Arrays.deepToString(restored.getLevel().getSolutionArray().toArray()));
    }

    @Test
    public void hintsGoOnlyToAnswersNotFound() {
        Pack pack = new Pack(1, 3, 10, Pack.STATUS_UNCOMPLETED, 0);
        pack.addLevel(level(1));
        Game game = new Game(pack, 0);
        game.getIndexOfGoodWord("1 + 2 ");
        // With two answers left unfound, six hints in a row each give a positive first value.
        for (int i = 0; i < 6; i++) {
            assertTrue(game.useIndication()[0] > 0);
        }
        // Once no hint is given (null), the player's hint count must stay as it was.
        int hints = PlayerManager.getIndications();
        assertNull(game.useIndication());
        assertEquals(hints, PlayerManager.getIndications());
    }

    @Test
    public void aGameKeptRightAfterMovingToTheNextPackGoesOnAtItsFirstLevel() {
        // progress(1, 9) completes pack position 0 and resolves the first nine levels of position
        // 1, so index 9 is that pack's last level. Level ids run ten per pack here, so id 21 is
        // the first level of position 2, reached even after the parcel.
        new DataThread(null).run();
        progress(1, 9);
        Game game = new Game(storedPack(1), 9);
        findAll(game);
        assertTrue(game.isLevelResolved(Robolectric.buildActivity(Activity.class).get()));
        assertTrue(game.hasNewPackUnlocked());

        Game restored = parcelled(game);
        assertTrue(restored.nextLevel());
        assertEquals(21, restored.getLevel().getId());
    }

    @Test
    public void completingAPackUnlocksTheNextAndMovesToIt() {
        new DataThread(null).run();
        // progress(0, 9) leaves index 9, the last level of the first pack, to play. Resolving it
        // moves the game to the pack at position 1, with only its first level available, and it
        // stores the first pack as completed.
        progress(0, 9);
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        Game game = new Game(storedPack(0), 9);

        findAll(game);
        assertTrue(game.isLevelResolved(activity));
        assertFalse(game.isEndGame());
        assertTrue(game.hasNewPackUnlocked());
        assertEquals("Beginner", game.getNameLastPack());
        assertEquals(1, game.getPack().getPosition());
        assertEquals(10, game.getPack().getLevels().size());
        assertTrue(game.getPack().getLevels().get(0).isAvailable());
        assertFalse(game.getPack().getLevels().get(1).isAvailable());
        assertTrue(game.nextLevel());
        assertEquals(11, game.getLevel().getId());
        assertTrue(storedPack(0).isCompleted());
        assertEquals(Pack.STATUS_UNCOMPLETED, storedPack(1).getStatus());

        // A level of a completed pack played again unlocks nothing.
        Game replay = new Game(storedPack(0), 9);
        findAll(replay);
        assertTrue(replay.isLevelResolved(activity));
        assertFalse(replay.hasNewPackUnlocked());
    }

    @Test
    public void theLastPackEndsTheGameAndItsBonusIsCredited() {
        new DataThread(null).run();
        // The pack at position 4 has twenty levels, and index 19 is its last. There is no next
        // pack, so the game ends and five hints are credited.
        progress(4, 19);
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        int hints = PlayerManager.getIndications();
        Game game = new Game(storedPack(4), 19);

        findAll(game);
        assertTrue(game.isLevelResolved(activity));
        assertFalse(game.hasNewPackUnlocked());
        assertTrue(game.isEndGame());
        assertEquals(hints + 5, PlayerManager.getIndications());
    }
}
