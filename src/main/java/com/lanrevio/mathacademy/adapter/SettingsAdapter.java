/*
 * Shows setting rows with a title, an optional value text and an icon, then styles them by setting
 * type: the tutorial row tints its icon, and the sound and locale rows color their value text. Row
 * views are cached in a ViewHolder stored as the row's tag. getPosition searches the list the
 * constructor received using equals.
 */
package com.lanrevio.mathacademy.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrevio.mathacademy.R;
import com.lanrevio.mathacademy.model.item.SettingItem;

import java.util.List;

/**
 * This class provides views of settings.
 */
public class SettingsAdapter extends ArrayAdapter<SettingItem> {

    static class ViewHolder {
        public TextView titleTv;
        public TextView valueTv;
        public ImageView iconIv;
    }

    private List<SettingItem> mItems;
    private int mLayoutResourceId;

    public SettingsAdapter(Context context, int layoutResourceId, List<SettingItem> items) {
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
            rowView = inflater.inflate(this.mLayoutResourceId, null);

            // Store views holder
            viewHolder = new ViewHolder();
            viewHolder.titleTv = (TextView) rowView.findViewById(R.id.setting_title_tv);
            viewHolder.valueTv = (TextView) rowView.findViewById(R.id.setting_value_tv);
            viewHolder.iconIv = (ImageView) rowView.findViewById(R.id.setting_icon_iv);

            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }

        viewHolder.titleTv.setText(getItem(position).getTitle());

        // A null value is written as empty text so a recycled row does not keep the value of the
        // row it last showed.
        if (getItem(position).getValue() != null) {
            viewHolder.valueTv.setText(getItem(position).getValue());
        } else {
            viewHolder.valueTv.setText("");
        }

        // The icon is set on every bind, so a tint left on a recycled row applied to the previous
        // drawable, not to this one.
        viewHolder.iconIv.setImageResource(getItem(position).getDrawableResource());

        // Only these three types set styling; for any other type the value text keeps whatever
        // color the row view already had from its layout or an earlier bind.
        if (getItem(position).getType() == SettingItem.TypeSettingItem.TYPE_TUTO) {
            // mutate gives the drawable its own state before tinting, so the MULTIPLY filter with
            // bg_sol colors only this row's icon and not other views loaded from the same
            // resource.
            viewHolder.iconIv.getDrawable().mutate().setColorFilter(getContext().getResources().getColor(R.color.bg_sol), PorterDuff.Mode.MULTIPLY);
        } else if (getItem(position).getType() == SettingItem.TypeSettingItem.TYPE_SOUND) {
            viewHolder.valueTv.setTextColor(getContext().getResources().getColor(R.color.tw));
        } else if (getItem(position).getType() == SettingItem.TypeSettingItem.TYPE_LOCALE) {
            viewHolder.valueTv.setTextColor(getContext().getResources().getColor(R.color.bdtk_or));
        }

        return rowView;
    }

    @Override
    public int getPosition(SettingItem item) {
        // Linear scan by equals; with no equal item it returns the list size, e.g. 5 for five
        // settings.
        int i = 0;
        for (SettingItem settingItem : mItems) {
            if (settingItem.equals(item)) {
                break;
            }
            i++;
        }
        return i;
    }

}
