/*
 * Renders LocaleItem rows that show each locale's language code, highlighting the selected one
 * with an accent text color and a background drawable. Rows are recycled through a ViewHolder
 * stored as the view's tag. Every bind therefore sets both the text color and the background, so
 * one row's selection styling cannot carry over to another. getPosition finds an item by equals in
 * the list the constructor received.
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
import com.lanrevio.mathacademy.model.item.LocaleItem;

import java.util.List;

/**
 * This class provides views of languages.
 */
public class LocaleAdapter extends ArrayAdapter<LocaleItem> {

    static class ViewHolder {
        public TextView localeTv;
    }

    private List<LocaleItem> mItems;
    private int mLayoutResourceId;

    public LocaleAdapter(Context context, int layoutResourceId, List<LocaleItem> items) {
        super(context, layoutResourceId, items);
        this.mItems = items;
        this.mLayoutResourceId = layoutResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ViewHolder viewHolder;

        if (rowView == null) {
            LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
            rowView = inflater.inflate(mLayoutResourceId, null);

            // Store views holder
            viewHolder = new ViewHolder();
            viewHolder.localeTv = (TextView) rowView.findViewById(R.id.locale_tv);

            rowView.setTag(viewHolder);
        } else {
            // View has been already created
            viewHolder = (ViewHolder) rowView.getTag();
        }

        // Locale.getLanguage gives the language code, e.g. "fr" for French, not a display name.
        viewHolder.localeTv.setText(getItem(position).getLocale().getLanguage());

        // Both branches set color and background together, because a recycled row may still carry
        // the selected styling of a previous item.
        if (getItem(position).isSelected()) {
            viewHolder.localeTv.setTextColor(getContext().getResources().getColor(R.color.bdtk_or));
            viewHolder.localeTv.setBackgroundResource(R.drawable.bg_locale_selected);
        } else {
            viewHolder.localeTv.setTextColor(getContext().getResources().getColor(R.color.text_on_color));
            viewHolder.localeTv.setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));
        }

        return rowView;
    }

    @Override
    public int getPosition(LocaleItem item) {
        // Same scan as the other adapters: with no equal item it returns the list size, e.g. 3 for
        // three locales.
        int i = 0;
        for (LocaleItem localeItem : mItems) {
            if (localeItem.equals(item)) {
                break;
            }
            i++;
        }
        return i;
    }

}
