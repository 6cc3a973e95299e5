/*
 * Feeds one list that mixes game packs and native ads: each entry is a Pack, a MoPub
 * NativeResponse or an AdMob NativeAppInstallAd. getItemViewType maps the entry's class to one of
 * three view types. getView switches on that type, inflating a row and caching a type-specific
 * ViewHolder in its tag, and the ListView only hands back a recycled row of the same type. Pack
 * rows show name, grid size, a hint on every fifth pack and dimming for unavailable packs. Ad rows
 * bind title, call to action, icon and an optional star rating, and route clicks to the ad object.
 */
package com.lanrevio.mathacademy.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.mopub.nativeads.NativeResponse;
import com.nineoldandroids.view.ViewHelper;
import com.lanrevio.mathacademy.R;
import com.lanrevio.mathacademy.customview.RandomLevelThumb;
import com.lanrevio.mathacademy.model.Pack;

import java.util.List;

/**
 * This class provides views of different packs.
 */
public class PackAdapter extends ArrayAdapter<Object> {

    /**
     * View-type ids; they must stay within 0 to getViewTypeCount() - 1, because the ListView uses
     * them as indexes into its pools of recycled rows.
     */
    private static final int TYPE_ITEM_PACK             = 0;
    private static final int TYPE_ITEM_NATIVE_AD_MOPUB  = 1;
    private static final int TYPE_ITEM_NATIVE_AD_APP_ADMOB = 2;

    /**
     * Child views of a pack row, looked up once at inflation so later binds skip findViewById.
     */
    static class ViewHolderPack {
        public TextView nameTv;
        public TextView sizeTv;
        public RandomLevelThumb randomLevelThumb;
        public TextView hintTv;
    }

    static class ViewHolderNativeAdMopub {
        public TextView titleTv;
        public Button nativeCtaBtn;
        public ImageView iconIv;
        public RatingBar ratingBar;
    }

    /**
     * Like the MoPub holder, plus the two views that form the ad attribution label.
     */
    static class ViewHolderNativeAdAppAdmob {
        public TextView titleTv;
        public Button nativeCtaBtn;
        public ImageView iconIv;
        public RatingBar ratingBar;
        public TextView attributionTextTv;
        public ImageView attributionImageIv;
    }

    /**
     * The same list the ArrayAdapter holds, kept so getPosition can scan it.
     */
    private List<Object> mItems;
    /**
     * Layout for pack rows only; both ad types inflate their own fixed layouts.
     */
    private int mLayoutResourceId;

    public PackAdapter(Context context, int layoutResourceId, List<Object> items) {
        super(context, layoutResourceId, items);
        mItems = items;
        mLayoutResourceId = layoutResourceId;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ViewHolderPack viewHolderPack;
        ViewHolderNativeAdMopub viewHolderNativeAdMopub;
        ViewHolderNativeAdAppAdmob viewHolderNativeAdAppAdmob;

        // Because recycled rows are pooled by type, a non-null convertView here was built by this
        // same case, so the cast of its tag in each else branch matches the holder stored there.
        final int type = getItemViewType(position);
        switch (type) {
            // Pack View Type
            case TYPE_ITEM_PACK:
                if (rowView == null) {
                    LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
                    rowView = inflater.inflate(mLayoutResourceId, null);

                    // Store views holder
                    viewHolderPack = new ViewHolderPack();
                    viewHolderPack.nameTv = (TextView) rowView.findViewById(R.id.name_pack_tv);
                    viewHolderPack.sizeTv = (TextView) rowView.findViewById(R.id.size_pack_tv);
                    viewHolderPack.hintTv = (TextView) rowView.findViewById(R.id.hint_pack_tv);
                    viewHolderPack.randomLevelThumb = (RandomLevelThumb) rowView.findViewById(R.id.icon_pack_iv);

                    rowView.setTag(viewHolderPack);
                } else {
                    // View has been already created
                    viewHolderPack = (ViewHolderPack) rowView.getTag();
                }

                // TYPE_ITEM_PACK is the fallback for every class other than the two ad types, so
                // this guard binds the row only when the entry really is a Pack.
                if (getItem(position) instanceof Pack) {
                    viewHolderPack.nameTv.setText(((Pack) getItem(position)).getName());
                    // The size is shown as a square grid, e.g. a size of 4 gives "4x4".
                    viewHolderPack.sizeTv.setText(((Pack) getItem(position)).getSize() + "x" + ((Pack) getItem(position)).getSize());

                    // Adding 1 to the position before the modulo marks every fifth pack: position
                    // 4 gives 5 % 5 == 0 and shows the hint, while position 5 gives 6 % 5 == 1 and
                    // hides it.
                    if ((((Pack) getItem(position)).getPosition() + 1) % 5 == 0) {
                        viewHolderPack.hintTv.setVisibility(View.VISIBLE);
                        // The text is "+" followed by the integer resource, so N in that resource
                        // displays as "+N".
                        viewHolderPack.hintTv.setText("+" + String.valueOf(getContext().getResources().getInteger(R.integer.win_indication_unlock_pack)));
                        // Index 2 of getCompoundDrawables is the right-hand drawable, in left,
                        // top, right, bottom order. mutate gives this drawable its own state, so
                        // the MULTIPLY tint does not spread to other views built from the same
                        // resource.
                        viewHolderPack.hintTv.getCompoundDrawables()[2].mutate()
                                .setColorFilter(getContext().getResources().getColor(R.color.bg_sol), PorterDuff.Mode.MULTIPLY);
                    } else {
                        // INVISIBLE keeps the hint's space in the layout, and resetting it here
                        // clears the hint left on a recycled row that showed one.
                        viewHolderPack.hintTv.setVisibility(View.INVISIBLE);
                    }

                    viewHolderPack.randomLevelThumb.setGridSize(((Pack) getItem(position)).getSize());

                    // Alpha is set in both branches because a recycled row may come from a pack in
                    // the other state; NineOldAndroids' ViewHelper applies alpha on older API
                    // levels as well.
                    if (!((Pack) getItem(position)).isAvailable()) {
                        ViewHelper.setAlpha(rowView, 0.5f);
                    } else {
                        ViewHelper.setAlpha(rowView, 1f);
                    }
                }

                break;

            // Advertise MoPub
            case TYPE_ITEM_NATIVE_AD_MOPUB:
                // Ad rows ignore mLayoutResourceId and inflate the MoPub layout directly.
                if (rowView == null) {
                    LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
                    rowView = inflater.inflate(R.layout.item_native_ad_mopub, null);

                    // Store views holder
                    viewHolderNativeAdMopub = new ViewHolderNativeAdMopub();
                    viewHolderNativeAdMopub.titleTv = (TextView) rowView.findViewById(R.id.native_title);
                    viewHolderNativeAdMopub.nativeCtaBtn = (Button) rowView.findViewById(R.id.native_cta);
                    viewHolderNativeAdMopub.iconIv = (ImageView) rowView.findViewById(R.id.native_icon_image);
                    viewHolderNativeAdMopub.ratingBar = (RatingBar) rowView.findViewById(R.id.stars);

                    rowView.setTag(viewHolderNativeAdMopub);
                } else {
                    // View has been already created
                    viewHolderNativeAdMopub = (ViewHolderNativeAdMopub) rowView.getTag();
                }

                // getItemViewType picked this case with the same instanceof test, so the guard
                // always passes here.
                if (getItem(position) instanceof NativeResponse) {
                    viewHolderNativeAdMopub.titleTv.setText(((NativeResponse) getItem(position)).getTitle());
                    viewHolderNativeAdMopub.nativeCtaBtn.setText(((NativeResponse) getItem(position)).getCallToAction());
                    ((NativeResponse) getItem(position)).loadIconImage(viewHolderNativeAdMopub.iconIv);
                    // The star rating is optional; the bar is hidden when it is null so a recycled
                    // row does not keep the stars of an earlier ad.
                    if (((NativeResponse) getItem(position)).getStarRating() != null) {
                        viewHolderNativeAdMopub.ratingBar.setRating((float) ((NativeResponse) getItem(position)).getStarRating().doubleValue());
                        viewHolderNativeAdMopub.ratingBar.setVisibility(View.VISIBLE);
                    } else {
                        viewHolderNativeAdMopub.ratingBar.setVisibility(View.GONE);
                    }
                }

                ((NativeResponse) getItem(position)).prepare(rowView);

                break;

            // Advertise AdMob Native App Install
            case TYPE_ITEM_NATIVE_AD_APP_ADMOB:
                // Inflates the AdMob app-install layout, which adds attribution views to the MoPub
                // row's fields.
                if (rowView == null) {
                    LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
                    rowView = inflater.inflate(R.layout.item_native_ad_app_admob, null);

                    // Store views holder
                    viewHolderNativeAdAppAdmob = new ViewHolderNativeAdAppAdmob();
                    viewHolderNativeAdAppAdmob.titleTv = (TextView) rowView.findViewById(R.id.native_title);
                    viewHolderNativeAdAppAdmob.nativeCtaBtn = (Button) rowView.findViewById(R.id.native_cta);
                    viewHolderNativeAdAppAdmob.iconIv = (ImageView) rowView.findViewById(R.id.native_icon_image);
                    viewHolderNativeAdAppAdmob.ratingBar = (RatingBar) rowView.findViewById(R.id.stars);
                    viewHolderNativeAdAppAdmob.attributionTextTv = (TextView) rowView.findViewById(R.id.attribution_text_tv);
                    viewHolderNativeAdAppAdmob.attributionImageIv = (ImageView) rowView.findViewById(R.id.attribution_image_iv);

                    rowView.setTag(viewHolderNativeAdAppAdmob);
                } else {
                    // View has been already created
                    viewHolderNativeAdAppAdmob = (ViewHolderNativeAdAppAdmob) rowView.getTag();
                }

                // As with MoPub, the view type was chosen by this same test, so the cast below
                // matches the entry.
                if (getItem(position) instanceof NativeAppInstallAd) {
                    final NativeAppInstallAd appInstallAd = (NativeAppInstallAd) getItem(position);
                    viewHolderNativeAdAppAdmob.titleTv.setText(appInstallAd.getHeadline());
                    viewHolderNativeAdAppAdmob.nativeCtaBtn.setText(appInstallAd.getCallToAction());
                    viewHolderNativeAdAppAdmob.iconIv.setImageDrawable(appInstallAd.getIcon());

                    // Add "Ad" hint
                    if (appInstallAd.getAttributionIcon() != null
                            && appInstallAd.getAttributionText() != null) {
                        // Attribution is shown only when both its icon and its text are present;
                        // otherwise the else branch hides both.
                        viewHolderNativeAdAppAdmob.attributionImageIv.setImageDrawable(appInstallAd.getAttributionIcon());
                        viewHolderNativeAdAppAdmob.attributionImageIv.setVisibility(View.VISIBLE);
                        viewHolderNativeAdAppAdmob.attributionTextTv.setText(appInstallAd.getAttributionText());
                        viewHolderNativeAdAppAdmob.attributionTextTv.setVisibility(View.VISIBLE);

                        // Each clickable view hands the ad its own fixed number through
                        // performClick, so the ad receives a different number for each view that
                        // was clicked.
                        viewHolderNativeAdAppAdmob.attributionTextTv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                appInstallAd.performClick(2010);
                            }
                        });
                        viewHolderNativeAdAppAdmob.attributionImageIv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                appInstallAd.performClick(2009);
                            }
                        });
                    } else {
                        // A recycled row hides the previous ad's attribution.
                        viewHolderNativeAdAppAdmob.attributionImageIv.setVisibility(View.GONE);
                        viewHolderNativeAdAppAdmob.attributionTextTv.setVisibility(View.GONE);
                    }
                    // Listeners are set on every bind, replacing any from a recycled row, so a
                    // click always reaches the ad now bound; each one captures the final
                    // appInstallAd.
                    viewHolderNativeAdAppAdmob.iconIv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            appInstallAd.performClick(2003);
                        }
                    });
                    viewHolderNativeAdAppAdmob.titleTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            appInstallAd.performClick(2001);
                        }
                    });
                    viewHolderNativeAdAppAdmob.nativeCtaBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            appInstallAd.performClick(2002);
                        }
                    });
                    // The rating is optional here too; GONE removes the bar's space when there is
                    // none.
                    if (appInstallAd.getStarRating() != null) {
                        viewHolderNativeAdAppAdmob.ratingBar.setRating((float) appInstallAd.getStarRating().doubleValue());
                        viewHolderNativeAdAppAdmob.ratingBar.setVisibility(View.VISIBLE);
                    } else {
                        viewHolderNativeAdAppAdmob.ratingBar.setVisibility(View.GONE);
                    }
                }

                break;
        }

        // The row returned is the one built or rebound in the matching case; for a type outside
        // the three cases it would stay the untouched convertView.
        return rowView;
    }

    @Override
    public int getPosition(Object item) {
        // Walks packs and ads alike with each object's equals; with no match the result is the
        // list size, e.g. 7 for seven entries.
        int i = 0;
        for (Object object : mItems) {
            if (object.equals(item)) {
                break;
            }
            i++;
        }
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        // Ad classes are tested first, and anything else, Pack included, falls to TYPE_ITEM_PACK,
        // so this order decides which case getView runs.
        return (getItem(position) instanceof NativeResponse) ? TYPE_ITEM_NATIVE_AD_MOPUB
                : (getItem(position) instanceof NativeAppInstallAd) ? TYPE_ITEM_NATIVE_AD_APP_ADMOB
                : TYPE_ITEM_PACK;
    }

    @Override
    public int getViewTypeCount() {
        // Must count all three type ids so the ListView keeps a separate recycle pool for each row
        // layout.
        return 3;
    }

}
