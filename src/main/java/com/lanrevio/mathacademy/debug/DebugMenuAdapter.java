/*
 * Shows each string of a list as a row inflated from a caller-given layout, writing the text into
 * the row's debug_title_tv view. Rows are recycled: a ViewHolder is built once per inflated row
 * and kept in the row's tag, so later calls for that row reuse it. getPosition is overridden to
 * search, ignoring case, the same list that was handed to the superclass.
 */
package com.lanrevio.mathacademy.debug;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lanrevio.mathacademy.R;

import java.util.List;

public class DebugMenuAdapter extends ArrayAdapter<String>{
	 
        private int mLayoutResourceId;
        private List<String> mItems;
 
        /**
         * Caches the title view of one inflated row, so a recycled row skips findViewById.
         */
        static class ViewHolder {
                public TextView titleTv;
        }
        
        public DebugMenuAdapter(Context context, int layoutResourceId,  List<String> items) {
            super(context, layoutResourceId, items);
            mItems = items;
            mLayoutResourceId = layoutResourceId;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            ViewHolder holder;
    
            if(row == null) {
            	// The adapter's context must be an Activity, or this cast throws
            	// ClassCastException.
            	LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
                // Inflated with a null parent, so layout params declared on the layout's root are
                // not resolved against the list.
                row = inflater.inflate(mLayoutResourceId, null);
            	
                holder = new ViewHolder();
                holder.titleTv = (TextView)row.findViewById(R.id.debug_title_tv);
                row.setTag(holder);
            }
            else {
                holder = (ViewHolder)row.getTag();
            }
    
            holder.titleTv.setText(String.valueOf(getItem(position)));
            
            return row;
        }
        
        /**
         * A linear search ignoring case; with no match the loop runs to the end and returns
         * mItems.size(). For example, with items ["A", "b"], "B" gives 1 and "c" gives 2.
         */
        public int getPosition(String item) {
        	int index = 0;
        	for (String currentTitle : mItems) {
        		if (currentTitle.equalsIgnoreCase(item)) {
        			break;
        		}
        		index++;
        	}
        	
        	return index;
        }
    
}
