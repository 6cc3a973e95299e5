/*
 * Shows the levels of one pack in a grid and hands a clicked available level, with its pack, to
 * the hosting activity. The pack comes from the fragment arguments or from setPack. Each onResume
 * sets the header to the pack's name and starts or restarts a CursorLoader over level_progression
 * for that pack. getLevels turns the rows into Level objects numbered from 1, each available when
 * it is first or follows a resolved level, and the list the adapter holds is refilled in place.
 * queryLevels runs the same query synchronously for callers outside the fragment.
 */
package com.lanrevio.mathacademy.fragment;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.lanrevio.mathacademy.R;
import com.lanrevio.mathacademy.adapter.LevelAdapter;
import com.lanrevio.mathacademy.database.WAPContract;
import com.lanrevio.mathacademy.interfaces.HeaderCallback;
import com.lanrevio.mathacademy.interfaces.OnLevelSelectedListener;
import com.lanrevio.mathacademy.model.Level;
import com.lanrevio.mathacademy.model.Pack;

import java.util.ArrayList;
import java.util.List;

/**
 * The levels of one pack, resolved, available or locked. An available level is handed to the
 * activity through OnLevelSelectedListener.
 */
public class LevelFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {

    public static final String KEY_PACK = "pack";
    private static final int LEVEL_LIST_LOADER_ID = 2;

    private Pack mPack;
    /**
     * Shared with the adapter, so it is only cleared and refilled, never replaced.
     */
    private final List<Level> mLevelList = new ArrayList<>();
    private LevelAdapter mLevelAdapter;

    private HeaderCallback mHeaderCallback;
    private OnLevelSelectedListener mOnLevelSelectedListener;

    public static LevelFragment newInstance(Pack pack) {
        LevelFragment levelFragment = new LevelFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_PACK, pack);
        levelFragment.setArguments(args);
        return levelFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement both interfaces; the rethrown exception names that
            // activity.
            mHeaderCallback = (HeaderCallback) activity;
            mOnLevelSelectedListener = (OnLevelSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement HeaderCallback and OnLevelSelectedListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A pack given to setPack before onCreate is kept instead of the argument.
        if (mPack == null) {
            mPack = getArguments().getParcelable(KEY_PACK);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        GridView levelGridView = (GridView) inflater.inflate(R.layout.fragment_level, container, false);
        mLevelAdapter = new LevelAdapter(getActivity(), R.layout.item_level, mLevelList);
        levelGridView.setAdapter(mLevelAdapter);
        levelGridView.setOnItemClickListener(this);
        return levelGridView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Needs mPack, so newInstance or setPack must have supplied one.
        mHeaderCallback.updateHeader(mPack.getName());
        initOrRestartLoader();
    }

    /**
     * Replaces the pack, such as the one a game returns, and reloads its levels.
     */
    public void setPack(Pack pack) {
        mPack = pack;
        // The loader manager is only used while attached; otherwise the next onResume loads the
        // new pack.
        if (isAdded()) {
            initOrRestartLoader();
        }
    }

    public void initOrRestartLoader() {
        // The first call creates the loader. Later calls restart it, so the query reruns with the
        // current mPack's id and picks up changed level states.
        if (getLoaderManager().getLoader(LEVEL_LIST_LOADER_ID) == null) {
            getLoaderManager().initLoader(LEVEL_LIST_LOADER_ID, null, this);
        } else {
            getLoaderManager().restartLoader(LEVEL_LIST_LOADER_ID, null, this);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only the pack's rows, ordered by POSITION, so list order is play order.
        return new CursorLoader(getActivity(), Uri.parse(WAPContract.BASE_CONTENT_URI + "/level_progression"),
                null, "PACK_ID = ?", new String[]{String.valueOf(mPack.getId())}, "POSITION ASC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mLevelList.clear();
        mLevelList.addAll(getLevels(data));
        mLevelAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Grid position equals list index, since the grid holds only levels.
        Level level = mLevelList.get(position);
        // Clicks on locked levels do nothing.
        if (level.isAvailable()) {
            // The pack carries the loaded levels to the listener, replacing any it held.
            mPack.clearLevels();
            mPack.addLevels(mLevelList);
            mOnLevelSelectedListener.onLevelSelected(level, mPack);
        }
    }

    /**
     * Levels of a pack, read from the content provider.
     */
    public static List<Level> queryLevels(Context context, Pack pack) {
        Cursor cursor = context.getContentResolver().query(Uri.parse(WAPContract.BASE_CONTENT_URI + "/level_progression"),
                null, "PACK_ID = ?", new String[]{String.valueOf(pack.getId())}, "POSITION ASC");
        List<Level> levels = getLevels(cursor);
        // The levels are already copied out of the cursor; this runs on the caller's thread.
        cursor.close();
        return levels;
    }

    /**
     * Levels of a cursor over level_progression, positioned from 1. A level is available when it
     * is the first one or when the level before it is resolved.
     */
    private static List<Level> getLevels(Cursor cursor) {
        List<Level> levels = new ArrayList<>(cursor.getCount());
        // Rewinds first, since a loader can deliver a cursor that has already been read.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            Level level = new Level(
                    cursor.getInt(cursor.getColumnIndexOrThrow("_id")),
                    cursor.getString(cursor.getColumnIndexOrThrow("GRID")),
                    cursor.getString(cursor.getColumnIndexOrThrow("ANSWERS")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("STATUS")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("INDICATIONS")),
                    cursor.getFloat(cursor.getColumnIndexOrThrow("FIND_BY")),
                    cursor.getString(cursor.getColumnIndexOrThrow("SOLUTION")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("SOLUTION_USED")) == 1);
            // Position counts rows as they are read, not the POSITION column.
            level.setPosition(levels.size() + 1);
            // Example: levels that are resolved, resolved, not resolved, not resolved are
            // available true, true, true, false; the third is the one to play next.
            level.setAvailable(levels.isEmpty() || levels.get(levels.size() - 1).isResolved());
            levels.add(level);
        }
        return levels;
    }
}
