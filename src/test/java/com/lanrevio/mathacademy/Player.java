/*
 * Drives a running GameActivity the way a finger would, for Robolectric tests. It finds the
 * GameFragment and the GameView's token and tag children, works out cell centres from where the
 * visible tokens sit, and sends MotionEvents (down, moves, up) at those centres. solveLevel ties
 * these together: it reads the grid size, computes the centres once, then drags each solution path
 * and runs the main looper ahead so animations finish before the next drag. cells only gives the
 * right result while the grid is still full, so call it before any answer is found.
 */
package com.lanrevio.mathacademy;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lanrevio.mathacademy.customview.GameView;
import com.lanrevio.mathacademy.customview.TagView;
import com.lanrevio.mathacademy.customview.TokenView;
import com.lanrevio.mathacademy.fragment.GameFragment;
import com.lanrevio.mathacademy.model.Game;

import android.support.v4.app.Fragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays a level as a player does: a finger drags over the grid's tokens.
 */
final class Player {

    private Player() {
    }

    /**
     * Lets the game's animations run.
     */
    static void animate(long millis) {
        // Robolectric's idleFor moves the main looper's clock forward by the given time and runs
        // every task that falls due in that window, delayed animation steps included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Returns the first GameFragment among the activity's support fragments, or null if none is
     * added yet; game() calls getGame on that result directly, so it then throws a
     * NullPointerException.
     */
    static GameFragment gameFragment(GameActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof GameFragment) {
                return (GameFragment) fragment;
            }
        }
        return null;
    }

    static Game game(GameActivity activity) {
        return gameFragment(activity).getGame();
    }

    static List<TokenView> tokens(GameActivity activity) {
        return children(activity, TokenView.class);
    }

    static List<TagView> tags(GameActivity activity) {
        return children(activity, TagView.class);
    }

    /**
     * Scans only the direct children of game_v, in child order; views nested deeper inside a child
     * are not found.
     */
    static <T extends View> List<T> children(GameActivity activity, Class<T> type) {
        GameView gameView = (GameView) activity.findViewById(R.id.game_v);
        List<T> children = new ArrayList<>();
        for (int i = 0; i < gameView.getChildCount(); i++) {
            if (type.isInstance(gameView.getChildAt(i))) {
                children.add(type.cast(gameView.getChildAt(i)));
            }
        }
        return children;
    }

    /**
     * Centres of the grid's cells, [column][row], read from the places of the tokens of a full
     * grid (as a level starts).
     */
    static float[][][] cells(GameView gameView, int size) {
        // width and height are taken from the last visible token, so every token is taken to have
        // the same size; min and max hold the top-left corners of the outermost tokens.
        float minX = Float.MAX_VALUE, maxX = -1, minY = Float.MAX_VALUE, maxY = -1, width = 0, height = 0;
        for (int i = 0; i < gameView.getChildCount(); i++) {
            View child = gameView.getChildAt(i);
            if (child instanceof TokenView && child.getVisibility() == View.VISIBLE) {
                minX = Math.min(minX, child.getX());
                maxX = Math.max(maxX, child.getX());
                minY = Math.min(minY, child.getY());
                maxY = Math.max(maxY, child.getY());
                width = child.getWidth();
                height = child.getHeight();
            }
        }
        float[][][] centres = new float[size][size][];
        for (int column = 0; column < size; column++) {
            for (int row = 0; row < size; row++) {
                // Cells are spaced evenly between the outermost corners, plus half a token.
                // Example: size 3, left edges 100 to 300, width 80: step (300-100)/2 = 100, so
                // column 1 has x = 100 + 100 + 40 = 240.
                centres[column][row] = new float[]{minX + (maxX - minX) / (size - 1) * column + width / 2,
                        minY + (maxY - minY) / (size - 1) * row + height / 2};
            }
        }
        return centres;
    }

    static void touch(GameView gameView, int action, float[] at) {
        // The down time and the event time are both the current uptime, and the meta state is 0.
        long time = SystemClock.uptimeMillis();
        gameView.dispatchTouchEvent(MotionEvent.obtain(time, time, action, at[0], at[1], 0));
    }

    /**
     * Puts a finger down on the first cell ([column, row]) and slides it over the others.
     */
    static void slide(GameView gameView, float[][][] centres, int[][] path) {
        // Each entry is [column, row] into centres; only the first point is sent as ACTION_DOWN,
        // so a new gesture starts there.
        for (int i = 0; i < path.length; i++) {
            touch(gameView, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, centres[path[i][0]][path[i][1]]);
        }
    }

    /**
     * Drags a finger over the cells, then lifts it.
     */
    static void drag(GameView gameView, float[][][] centres, int[][] path) {
        slide(gameView, centres, path);
        // Lifts at the last cell of the path, so the path must hold at least one cell.
        int[] last = path[path.length - 1];
        touch(gameView, MotionEvent.ACTION_UP, centres[last[0]][last[1]]);
    }

    /**
     * Finds every answer of the current level along its solution paths.
     */
    static void solveLevel(GameActivity activity) {
        Game game = game(activity);
        GameView gameView = (GameView) activity.findViewById(R.id.game_v);
        float[][][] centres = cells(gameView, game.getLevel().getGrid().length);
        // Iterates over a copy of the solution list, so any change the game makes to the level's
        // list while answers are found does not disturb the loop.
        for (int[][] path : new ArrayList<>(game.getLevel().getSolutionArray())) {
            drag(gameView, centres, path);
            // Three seconds lets the animations of a found answer finish before the next drag
            // starts.
            animate(3000);
        }
    }
}
