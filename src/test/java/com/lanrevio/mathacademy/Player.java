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
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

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

    private static <T extends View> List<T> children(GameActivity activity, Class<T> type) {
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
                centres[column][row] = new float[]{minX + (maxX - minX) / (size - 1) * column + width / 2,
                        minY + (maxY - minY) / (size - 1) * row + height / 2};
            }
        }
        return centres;
    }

    /**
     * Drags a finger over the cells ([column, row]) then lifts it.
     */
    static void drag(GameView gameView, float[][][] centres, int[][] path) {
        long downTime = SystemClock.uptimeMillis();
        float[] centre = null;
        for (int i = 0; i < path.length; i++) {
            centre = centres[path[i][0]][path[i][1]];
            gameView.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(),
                    i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, centre[0], centre[1], 0));
        }
        gameView.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, centre[0], centre[1], 0));
    }

    /**
     * Finds every answer of the current level along its solution paths.
     */
    static void solveLevel(GameActivity activity) {
        Game game = game(activity);
        GameView gameView = (GameView) activity.findViewById(R.id.game_v);
        float[][][] centres = cells(gameView, game.getLevel().getGrid().length);
        for (int[][] path : new ArrayList<>(game.getLevel().getSolutionArray())) {
            drag(gameView, centres, path);
            animate(3000);
        }
    }
}
