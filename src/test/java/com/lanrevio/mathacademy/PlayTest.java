/*
 * Robolectric tests of the main play loop: choosing packs and levels, dragging across tokens on
 * the GameView grid, solving levels, unlocking packs and reaching the end of the game. Progress is
 * seeded through AppTest's progress helper or by deleting rows through the content provider. It is
 * then checked through adapter views, header texts, text colours and direct queries on the
 * level_progression and pack tables. Player helpers drive touches and animations, and reflection
 * reads each TagView's private found flag.
 */
package com.lanrevio.mathacademy;

import android.content.Intent;
import android.database.Cursor;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrevio.mathacademy.customview.GameView;
import com.lanrevio.mathacademy.customview.TagView;
import com.lanrevio.mathacademy.dialog.RateDialog;
import com.lanrevio.mathacademy.fragment.UnlockedPackFragment;
import com.lanrevio.mathacademy.manager.PlayerManager;
import com.lanrevio.mathacademy.model.Game;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Choose a pack and a level, play it, finish a pack, end the game.
 */
public class PlayTest extends AppTest {

    /**
     * Casts the found view to TextView; a missing id or a non-text view throws.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Resolves a colour resource to its int value so it can be compared with getCurrentTextColor.
     */
    private static int color(int id) {
        return RuntimeEnvironment.getApplication().getResources().getColor(id);
    }

    private static int countFoundTags(GameActivity activity) throws Exception {
        // The found state of a tag is private, so it is read by reflection and each true adds one
        // to the count.
        Field find = TagView.class.getDeclaredField("mFind");
        find.setAccessible(true);
        int count = 0;
        for (TagView tag : Player.tags(activity)) {
            count += find.getBoolean(tag) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void packListShowsThePacksAndPlaysTheNextLevelOfTheOneInProgress() throws Exception {
        ActivityController<MainActivity> home = launchHome();
        ActivityController<ChooseLevelActivity> choose = openPacks(home);
        // The pack list shows the "Packs" header.
        assertEquals("Packs", text(choose.get().getWindow().getDecorView(), R.id.title_header_tv));

        ListView packs = (ListView) choose.get().findViewById(R.id.pack_lv);
        assertEquals(5, packs.getAdapter().getCount());
        View first = packs.getAdapter().getView(0, null, packs);
        assertEquals("Beginner", text(first, R.id.name_pack_tv));
        assertEquals("3x3", text(first, R.id.size_pack_tv));
        assertEquals(View.INVISIBLE, first.findViewById(R.id.hint_pack_tv).getVisibility());
        // An unlocked pack is fully opaque and a locked one is drawn at half alpha.
        assertEquals(1f, first.getAlpha(), 0);
        View second = packs.getAdapter().getView(1, null, packs);
        assertEquals(0.5f, second.getAlpha(), 0);
        View fifth = packs.getAdapter().getView(4, null, packs);
        assertEquals("5x5", text(fifth, R.id.size_pack_tv));
        // Only the fifth pack shows its hint bonus, "+5", the amount credited when the last pack
        // is finished.
        assertEquals(View.VISIBLE, fifth.findViewById(R.id.hint_pack_tv).getVisibility());
        assertEquals("+5", text(fifth, R.id.hint_pack_tv));

        // A locked pack does nothing.
        tapRow(packs, 1);
        // No activity is started for the locked pack.
        assertNull(shadowOf(choose.get()).peekNextStartedActivity());

        progress(0, 3);
        // Pausing and resuming reloads the list, so the new progress is seen before the pack is
        // played.
        choose.pause().resume();
        settle();
        ActivityController<GameActivity> game = playPack(choose, 0);
        // With three levels resolved, the game opens at index 3, which is level id 4: indexes
        // count from 0 and ids from 1.
        assertEquals(3, game.get().getIntent().getIntExtra("num_level", -1));
        assertEquals(4, Player.game(game.get()).getLevel().getId());
    }

    @Test
    public void completedPackShowsItsLevelsAndBackPopsThenCloses() throws Exception {
        ActivityController<MainActivity> home = launchHome();
        progress(1, 0);
        ActivityController<ChooseLevelActivity> choose = openPacks(home);
        // The first pack is completed but its last two levels are not resolved (as a merge may leave it).
        RuntimeEnvironment.getApplication().getContentResolver().delete(uri("/level_progression"), "LEVEL_ID IN (9, 10)", null);
        ListView packs = (ListView) choose.get().findViewById(R.id.pack_lv);
        tapRow(packs, 0);

        // A completed pack opens its level grid in a fragment tagged level_fragment, and the
        // header switches to the pack name.
        assertNotNull(choose.get().getSupportFragmentManager().findFragmentByTag("level_fragment"));
        assertEquals("Beginner", text(choose.get().getWindow().getDecorView(), R.id.title_header_tv));
        GridView levels = (GridView) choose.get().findViewById(R.id.level_gv);
        assertEquals(10, levels.getAdapter().getCount());
        TextView resolved = (TextView) levels.getAdapter().getView(0, null, levels);
        TextView available = (TextView) levels.getAdapter().getView(8, null, levels);
        TextView locked = (TextView) levels.getAdapter().getView(9, null, levels);
        assertEquals("1", resolved.getText().toString());
        assertEquals(color(R.color.good), resolved.getCurrentTextColor());
        assertEquals(color(R.color.bdtk_or), available.getCurrentTextColor());
        // Resolved levels use the good colour, the first unresolved one bdtk_or, and every later
        // one bd_grid, the locked colour.
        assertEquals(color(R.color.bd_grid), locked.getCurrentTextColor());

        tapRow(levels, 9);
        // A locked level starts nothing.
        assertNull(shadowOf(choose.get()).peekNextStartedActivity());
        tapRow(levels, 8);
        ActivityController<GameActivity> game = startNext(choose, GameActivity.class);
        Player.animate(5000);
        assertEquals(9, Player.game(game.get()).getLevel().getId());

        // Coming back from the game refreshes the levels.
        Player.solveLevel(game.get());
        game.get().backOnClick(null);
        returnTo(choose, game);
        levels = (GridView) choose.get().findViewById(R.id.level_gv);
        // Returning from the game reloads the grid: level 9 is now resolved and level 10 becomes
        // the available one.
        assertEquals(color(R.color.good), ((TextView) levels.getAdapter().getView(8, null, levels)).getCurrentTextColor());
        assertEquals(color(R.color.bdtk_or), ((TextView) levels.getAdapter().getView(9, null, levels)).getCurrentTextColor());

        // The first back pops the level fragment and restores the pack header; the second back
        // finishes the activity.
        choose.get().backOnClick(null);
        settle();
        assertNull(choose.get().getSupportFragmentManager().findFragmentByTag("level_fragment"));
        assertEquals("Packs", text(choose.get().getWindow().getDecorView(), R.id.title_header_tv));
        choose.get().backOnClick(null);
        assertTrue(choose.get().isFinishing());
    }

    @Test
    public void aLevelIsPlayedByDraggingOverItsTokens() throws Exception {
        ActivityController<MainActivity> home = launchHome();
        ActivityController<GameActivity> game = playPack(openPacks(home), 0);
        GameActivity activity = game.get();
        GameView gameView = (GameView) activity.findViewById(R.id.game_v);
        Game level = Player.game(activity);
        // Level 1: [8 3 *] [* 8 8] [2 4 +], answers 8*8, 4+3, 8*2.
        assertEquals(9, Player.tokens(activity).size());
        assertEquals(3, Player.tags(activity).size());
        assertEquals("Beginner", text(activity.getWindow().getDecorView(), R.id.subtitle_header_tv));
        assertEquals(String.valueOf(PlayerManager.getIndications()), text(activity.getWindow().getDecorView(), R.id.count_indications_tv));
        // Cell centres of the 3x3 grid; each pair below is {column, row} in the grid shown above.
        float[][][] cells = Player.cells(gameView, 3);

        // The live line shows the expression and its value, or the error.
        Player.slide(gameView, cells, new int[][]{{1, 0}, {2, 0}, {2, 1}});
        TextView line = (TextView) activity.findViewById(R.id.letter_sequence_tv);
        // The path 3, x, 8 shows its live value; 24 is not one of the answers.
        assertEquals("3 x 8 = 24", line.getText().toString().trim());
        // A wrong answer: nothing leaves the grid.
        Player.touch(gameView, MotionEvent.ACTION_UP, cells[2][1]);
        Player.animate(1000);
        assertEquals(View.GONE, line.getVisibility());
        // Releasing on a wrong expression hides the line and keeps all nine tokens.
        assertEquals(9, Player.tokens(activity).size());

        Player.slide(gameView, cells, new int[][]{{0, 0}, {1, 1}});
        // Two numbers with no operator give the error text, drawn in bdtk_rd.
        assertEquals("8 8 = " + activity.getString(R.string.game_lbl_error), line.getText().toString().trim());
        assertEquals(color(R.color.bdtk_rd), line.getCurrentTextColor());
        Player.touch(gameView, MotionEvent.ACTION_UP, cells[1][1]);
        Player.animate(1000);

        // A correct answer leaves the grid and fills its tag.
        Player.drag(gameView, cells, level.getLevel().getSolutionArray().get(0));
        Player.animate(3000);
        // The three tokens of 8*8 leave the grid and one tag is marked found.
        assertEquals(6, Player.tokens(activity).size());
        assertEquals(1, countFoundTags(activity));

        // Retry puts the level back.
        activity.retryOnClick(null);
        Player.animate(5000);
        assertEquals(9, Player.tokens(activity).size());
        assertEquals(0, countFoundTags(activity));

        // Every answer found: the level is saved resolved and the next one starts.
        Player.solveLevel(activity);
        Player.animate(5000);
        Cursor cursor = activity.getContentResolver().query(uri("/level_progression"), null, "_id = 1", null, null);
        cursor.moveToFirst();
        // The level's row in level_progression is stored with STATUS 1 once every answer is found.
        assertEquals(1, cursor.getInt(cursor.getColumnIndexOrThrow("STATUS")));
        cursor.close();
        assertEquals(2, Player.game(activity).getLevel().getId());
        // The next level, id 2, starts with a full grid of nine tokens.
        assertEquals(9, Player.tokens(activity).size());

        // A new size (the window resized) builds the level again in place of the first.
        gameView.layout(0, 0, gameView.getWidth(), gameView.getHeight() - 100);
        Player.animate(5000);
        assertEquals(9, Player.tokens(activity).size());
        // A new size rebuilds the level in place, so the counts stay at nine tokens and three tags
        // instead of doubling.
        assertEquals(3, Player.tags(activity).size());
    }

    @Test
    public void anAnswerFoundWhileTheHandTutorialFirstPlaysEndsIt() throws Exception {
        ActivityController<ChooseLevelActivity> choose = openPacks(launchHome());
        tapRow((AdapterView<?>) choose.get().findViewById(R.id.pack_lv), 0);
        GameActivity activity = startNext(choose, GameActivity.class).get();
        GameView gameView = (GameView) activity.findViewById(R.id.game_v);
        // The hand tutorial is the first ImageView child; waitFor polls until it is shown, so the
        // answer is found while the tutorial plays.
        final ImageView hand = Player.children(activity, ImageView.class).get(0);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return hand.getVisibility() == View.VISIBLE;
            }
        });

        Player.drag(gameView, Player.cells(gameView, 3), Player.game(activity).getLevel().getSolutionArray().get(0));
        Player.animate(1500);
        // Finding an answer hides the hand.
        assertEquals(View.INVISIBLE, hand.getVisibility());
    }

    @Test
    public void theLastLevelOfAPackUnlocksTheNextOneAndContinuesInIt() throws Exception {
        ActivityController<MainActivity> home = launchHome();
        // After pack 0's ten levels are finished, the unlock screen appears in place of the next
        // level.
        ActivityController<GameActivity> game = finishPack(home, 0, 10);

        UnlockedPackFragment unlocked = fragment(game.get(), UnlockedPackFragment.class);
        assertNotNull(unlocked);
        View screen = unlocked.getView();
        assertEquals(game.get().getString(R.string.transition_pack_lbl_title), text(screen, R.id.title_tv));
        assertEquals("+5 hints", text(screen, R.id.count_indications_win_tv));
        assertEquals("Share it to get up to 8 hints. Next pack: Apprentice", text(screen, R.id.bonus_indications_tv));
        // No rate dialog appears after the first pack.
        assertNull(fragment(game.get(), RateDialog.class));
        Cursor cursor = game.get().getContentResolver().query(uri("/pack"), new String[]{"_id", "STATUS"}, "PACK_ID IS NOT NULL", null, "_id");
        assertEquals(2, cursor.getCount());
        cursor.moveToFirst();
        // The finished pack is stored with STATUS 1 and the new pack row, id 2, with STATUS 0.
        assertEquals(1, cursor.getInt(1));
        cursor.moveToNext();
        assertEquals(2, cursor.getInt(0));
        assertEquals(0, cursor.getInt(1));
        cursor.close();

        game.get().onContinueClicked(null);
        Player.animate(5000);
        assertNull(fragment(game.get(), UnlockedPackFragment.class));
        // Continue removes the unlock screen and starts level 11, the first level of the next
        // pack.
        assertEquals(11, Player.game(game.get()).getLevel().getId());
        assertEquals("Apprentice", text(game.get().getWindow().getDecorView(), R.id.subtitle_header_tv));
    }

    @Test
    public void theLastPackCreditsItsBonusThenTheGameEnds() throws Exception {
        ActivityController<MainActivity> home = launchHome();
        int hints = PlayerManager.getIndications();
        ActivityController<GameActivity> game = finishPack(home, 4, 20);

        // The last pack credits its +5 bonus.
        assertEquals(hints + 5, PlayerManager.getIndications());
        UnlockedPackFragment unlocked = fragment(game.get(), UnlockedPackFragment.class);
        assertTrue(unlocked.isEndGame());
        assertEquals(game.get().getString(R.string.endgame_lbl_title), text(unlocked.getView(), R.id.title_tv));
        assertEquals(View.VISIBLE, unlocked.getView().findViewById(R.id.endgame_iv).getVisibility());
        // The end-game version of the unlock screen shows the end title and image, and the rate
        // dialog appears with it.
        assertNotNull(fragment(game.get(), RateDialog.class));

        game.get().onContinueClicked(null);
        // Continue on the end screen finishes the game activity.
        assertTrue(game.get().isFinishing());
    }

    @Test
    public void theRateDialogRewardsARatingAndOpensTheStore() throws Exception {
        ActivityController<MainActivity> home = launchHome();
        // Finishing the second pack shows the rate dialog.
        ActivityController<GameActivity> game = finishPack(home, 1, 10);

        RateDialog rate = fragment(game.get(), RateDialog.class);
        assertNotNull(rate);
        int hints = PlayerManager.getIndications();
        rate.getView().findViewById(R.id.rate_bt).performClick();
        idle();
        // Rating credits 3 hints and opens the app's store page with an ACTION_VIEW intent.
        assertEquals(hints + 3, PlayerManager.getIndications());
        Intent store = shadowOf(game.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.lanrevio.mathacademy", store.getDataString());
    }

    @Test
    public void theHomeScreenFollowsTheProgression() throws Exception {
        ActivityController<MainActivity> home = launchHome();
        ActivityController<ChooseLevelActivity> choose = openPacks(home);
        progress(1, 2);
        choose.get().backOnClick(null);
        // Returning to home refreshes its pack name and points from the progression.
        returnTo(home, choose);
        // 10 levels of 10 points, then 2 of 10 points.
        assertEquals("Apprentice", text(home.get().getWindow().getDecorView(), R.id.pack_level_progression_tv));
        assertEquals("120", text(home.get().getWindow().getDecorView(), R.id.points_tv));
    }

    @Test
    public void everyShippedLevelIsSolvedThroughTheGame() throws Exception {
        ActivityController<MainActivity> home = launchHome();
        ActivityController<ChooseLevelActivity> choose = openPacks(home);
        ActivityController<GameActivity> game = playPack(choose, 0);
        int solved = 0;
        // The loop exits only when the end-game screen appears; every other unlock screen is
        // continued.
        while (true) {
            Player.solveLevel(game.get());
            Player.animate(3000);
            solved++;
            UnlockedPackFragment unlocked = fragment(game.get(), UnlockedPackFragment.class);
            if (unlocked != null) {
                if (unlocked.isEndGame()) {
                    break;
                }
                game.get().onContinueClicked(null);
                Player.animate(5000);
            }
        }
        // 80 levels in all: 10 and 10 in the first two packs, then 20 in each of the last three.
        assertEquals(80, solved);
        Cursor resolved = game.get().getContentResolver().query(uri("/level_progression"), null, "STATUS = 1", null, null);
        // Each solved level is stored resolved.
        assertEquals(80, resolved.getCount());
        resolved.close();
        // Continue on the end screen closes the game, and back on the pack list returns home so
        // its figures refresh.
        game.get().onContinueClicked(null);
        returnTo(choose, game);
        choose.get().backOnClick(null);
        returnTo(home, choose);
        // 10 levels of 10 points twice, 20 of 15 twice, 20 of 20.
        assertEquals("1200", text(home.get().getWindow().getDecorView(), R.id.points_tv));
        // The last pack's name is shown once every level is resolved.
        assertEquals("Master", text(home.get().getWindow().getDecorView(), R.id.pack_level_progression_tv));
    }
}
