/*
 * Turns a list of Level objects into rows that show each level's number, colored by state. A
 * resolved level takes the first color, otherwise an available one takes the second, and any other
 * gets the locked color. getView reuses recycled rows through a ViewHolder kept in the row's tag,
 * and getPosition scans the same list the constructor received.
 */
package com.lanrevio.mathacademy.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lanrevio.mathacademy.R;
import com.lanrevio.mathacademy.model.Level;

import java.util.List;

/**
 * This class provides views of levels containing in a pack.
 */
public class LevelAdapter extends ArrayAdapter<Level> {

    static class ViewHolder {
        public TextView levelTv;
    }

    /**
     * The same list handed to ArrayAdapter, kept so getPosition can walk it directly.
     */
    private List<Level> mItems;
    private int mLayoutResourceId;

    public LevelAdapter(Context context, int layoutResourceId, List<Level> items) {
        super(context, layoutResourceId, items);
        mItems = items;
        mLayoutResourceId = layoutResourceId;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ViewHolder viewHolder;

        if (rowView == null) {
            LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
            rowView = inflater.inflate(this.mLayoutResourceId, null);

            // Store views holder
            viewHolder = new ViewHolder();
            viewHolder.levelTv = (TextView) rowView.findViewById(R.id.level_tv);

            rowView.setTag(viewHolder);
        } else {
            // View has been already created
            viewHolder = (ViewHolder) rowView.getTag();
        }

        // Shows the number stored in the level itself rather than the adapter index, converted
        // with String.valueOf so setText does not treat an int as a resource id.
        viewHolder.levelTv.setText(String.valueOf(getItem(position).getPosition()));

        // The checks run in this order, so a level that is both resolved and available gets the
        // resolved color. Each branch sets a color, so a recycled row never keeps the previous
        // level's color.
        if (getItem(position).isResolved()) {
            viewHolder.levelTv.setTextColor(getContext().getResources().getColor(R.color.good));

        } else if (getItem(position).isAvailable()) {
            viewHolder.levelTv.setTextColor(getContext().getResources().getColor(R.color.bdtk_or));

        } else {
            viewHolder.levelTv.setTextColor(getContext().getResources().getColor(R.color.bd_grid));
        }

        return rowView;
    }

    @Override
    public int getPosition(Level item) {
        // Linear scan with equals; with no match the loop ends with i equal to the list size, e.g.
        // 12 for a 12-level list, rather than -1.
        int i = 0;
        for (Level level : mItems) {
            if (level.equals(item)) {
                break;
            }
            i++;
        }
        return i;
    }
}
