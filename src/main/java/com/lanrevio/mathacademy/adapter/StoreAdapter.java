/*
 * Lists purchasable in-app items as rows showing the item's value and its price label. When the
 * price text is null or empty, the row shows the localized buy-button text instead. Rows reuse a
 * ViewHolder cached in the view's tag, and getPosition scans the list the constructor received
 * using equals.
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
import com.lanrevio.mathacademy.model.item.InAppItem;

import java.util.List;

/**
 * This class provides views of indications packs to purchase by in-app-billing.
 */
public class StoreAdapter extends ArrayAdapter<InAppItem> {

    static class ViewHolder {
        public TextView countIndicationsStoreTv;
        public TextView priceTv;
    }

    private List<InAppItem> mItems;
    private int mLayoutResourceId;

    public StoreAdapter(Context context, int layoutResourceId, List<InAppItem> items) {
        super(context, layoutResourceId, items);
        this.mItems = items;
        this.mLayoutResourceId = layoutResourceId;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ViewHolder viewHolder;

        if (rowView == null) {
            LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
            rowView = inflater.inflate(mLayoutResourceId, null);

            // Store views holder
            viewHolder = new ViewHolder();
            viewHolder.countIndicationsStoreTv = (TextView) rowView.findViewById(R.id.count_indications_store_tv);
            viewHolder.priceTv = (TextView) rowView.findViewById(R.id.price_tv);

            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }

        // String.valueOf turns the value into text; an int passed straight to setText would be
        // read as a string resource id.
        viewHolder.countIndicationsStoreTv.setText(String.valueOf(getItem(position).getValue()));

        // Null is checked first so isEmpty is never called on null; both null and "" fall back to
        // the common buy label.
        if (getItem(position).getPriceText() != null && !getItem(position).getPriceText().isEmpty()) {
            viewHolder.priceTv.setText(getItem(position).getPriceText());
        } else {
            viewHolder.priceTv.setText(getContext().getString(R.string.common_btn_buy));
        }

        return rowView;
    }

    @Override
    public int getPosition(InAppItem item) {
        // Same scan as the other adapters: with no equal item the result is the list size, e.g. 4
        // for four store items.
        int i = 0;
        for (InAppItem inAppItem : mItems) {
            if (inAppItem.equals(item)) {
                break;
            }
            i++;
        }
        return i;
    }

}
