/*
 * Lets the user pick the app's language from a list loaded through the app's content provider, and
 * saves the choice through SettingsManager. In onStart, a CursorLoader on the activity's
 * LoaderManager queries the locale table. onLoadFinished rebuilds mLocaleItemList, which the
 * adapter displays directly, and marks the row whose id matches the current locale. Row taps move
 * the single selection. The validate button stores the selected locale and tells the host
 * activity, which must implement SelectLocaleDialogListener. onDestroy tears the loader down
 * again.
 */
package com.lanrevio.mathacademy.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrevio.mathacademy.R;
import com.lanrevio.mathacademy.adapter.LocaleAdapter;
import com.lanrevio.mathacademy.database.WAPContract;
import com.lanrevio.mathacademy.interfaces.SelectLocaleDialogListener;
import com.lanrevio.mathacademy.manager.SettingsManager;
import com.lanrevio.mathacademy.model.Locale;
import com.lanrevio.mathacademy.model.item.LocaleItem;

import java.util.ArrayList;
import java.util.List;

public class SelectLocaleDialog extends DialogFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /* ------------------------------------------------------------------------------------------ */
    /* ----------                                                                      ---------- */
    /* ----------                                 Constants                            ---------- */
    /* ----------                                                                      ---------- */
    /* ------------------------------------------------------------------------------------------ */

    private static final int LOCALE_LIST_LOADER_ID = 1;


    /* ------------------------------------------------------------------------------------------ */
    /* ----------                                                                      ---------- */
    /* ----------                                  Attributes                          ---------- */
    /* ----------                                                                      ---------- */
    /* ------------------------------------------------------------------------------------------ */

    private ListView mLocaleListView;
    /**
     * Built over mLocaleItemList itself, so rows are refreshed by editing that list and then
     * calling notifyDataSetChanged.
     */
    private LocaleAdapter mLocaleAdapter;
    /**
     * Assigned from the host activity in onAttach; while it is null the validate button saves
     * nothing.
     */
    private SelectLocaleDialogListener mSelectLocaleDialogListener;
    /**
     * One entry per locale row; the isSelected flag on each item holds the dialog's current
     * choice, and the click handler leaves exactly one item selected.
     */
    private List<LocaleItem> mLocaleItemList;


    /* ------------------------------------------------------------------------------------------ */
    /* ----------                                                                      ---------- */
    /* ----------                              Initialization                          ---------- */
    /* ----------                                                                      ---------- */
    /* ------------------------------------------------------------------------------------------ */

    public static SelectLocaleDialog newInstance() {
        SelectLocaleDialog selectLocaleDialog = new SelectLocaleDialog();

        return selectLocaleDialog;
    }


    /* ------------------------------------------------------------------------------------------ */
    /* ----------                                                                      ---------- */
    /* ----------                             Fragment lifecycle                       ---------- */
    /* ----------                                                                      ---------- */
    /* ------------------------------------------------------------------------------------------ */

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_select_locale, container, false);

        // header data
        ((ImageView) view.findViewById(R.id.icon_popup_iv)).setImageResource(R.drawable.ic_parametres_langues);
        ((TextView) view.findViewById(R.id.title_popup_tv)).setText(getString(R.string.popup_locales_lbl_title));

        // init widget
        mLocaleListView = (ListView) view.findViewById(R.id.locale_lv);
        // Starts empty; rows arrive later in onLoadFinished, after the loader is started in
        // onStart.
        mLocaleItemList = new ArrayList<>();
        mLocaleAdapter = new LocaleAdapter(getActivity(), R.layout.item_locale, mLocaleItemList);
        mLocaleListView.setAdapter(mLocaleAdapter);
        mLocaleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View itemView, int positionSelected, long id) {
                // cpt counts list indexes in step with the for-each, so only the tapped position
                // ends up selected, e.g. tapping position 2 of 4 sets items 0, 1 and 3 to false
                // and item 2 to true.
                int cpt = 0;
                for (LocaleItem localeItem : mLocaleItemList) {
                    if (cpt == positionSelected) {
                        localeItem.setIsSelected(true);
                    } else {
                        localeItem.setIsSelected(false);
                    }
                    cpt++;
                }
                // Redraws the rows so the new selection marks appear.
                mLocaleAdapter.notifyDataSetChanged();
            }
        });
        view.findViewById(R.id.close_ib).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing discards any change of selection; nothing is saved or reported.
                dismissAllowingStateLoss();
            }
        });
        view.findViewById(R.id.validate_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
                // If no item is selected, for example while the list is still empty, locale stays
                // null and nothing is saved; if several were selected, the loop keeps the last
                // one.
                Locale locale = null;
                for (LocaleItem localeItem : mLocaleItemList) {
                    if (localeItem.isSelected()) {
                        locale = localeItem.getLocale();
                    }
                }
                if (locale != null) {
                    // Saving is nested under the listener check, so the setting is stored only
                    // when a host listener is attached, and that listener is notified right after
                    // the store.
                    if (mSelectLocaleDialogListener != null) {
                        SettingsManager.setLocalizationSelected(locale);
                        mSelectLocaleDialogListener.onSelectLocaleValidate();
                    }
                }
            }
        });

        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog =  super.onCreateDialog(savedInstanceState);

        // A transparent window background leaves only the inflated layout's own drawing visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try{
            // The cast fails when the host activity does not implement SelectLocaleDialogListener;
            // it is rethrown with the activity's name in the message.
            mSelectLocaleDialogListener = (SelectLocaleDialogListener) activity;
        } catch(ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement SelectLocaleListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title bar is removed before the dialog is built, since the layout draws its own
        // header.
        setStyle(STYLE_NO_TITLE,  R.style.Dialog);
    }

    @Override
    public void onStart() {
        super.onStart();

        // restart loader
        Loader<Cursor> localeListLoader = getActivity().getSupportLoaderManager().getLoader(LOCALE_LIST_LOADER_ID);
        // The loader belongs to the activity's LoaderManager and is destroyed with this dialog.
        // After the dialog was stopped it still exists, and restarting it forces a fresh query
        // instead of redelivering the old cursor.
        if (localeListLoader == null) {
            getActivity().getSupportLoaderManager().initLoader(LOCALE_LIST_LOADER_ID, null, this);
        } else {
            getActivity().getSupportLoaderManager().restartLoader(LOCALE_LIST_LOADER_ID, null, this);
        }

        // Skipped when the fragment is not shown as a dialog; the width below works out to about
        // 85% of the screen, e.g. roughly 850 px on a 1000 px wide display.
        if (getDialog() != null) {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

            // compute each dimension to apply
            int width = (int) (displaymetrics.widthPixels * (1.0f - (2 * 0.075f)));
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;

            // apply dimension
            getDialog().getWindow().setLayout(width, height);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Else the activity's loader keeps this dismissed dialog as its callback.
        getActivity().getSupportLoaderManager().destroyLoader(LOCALE_LIST_LOADER_ID);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only LOCALE_LIST_LOADER_ID is handled; any other id throws
        // UnsupportedOperationException.
        switch (id) {
            case LOCALE_LIST_LOADER_ID:
                // Queries BASE_CONTENT_URI plus "/locale" with no projection and no selection, so
                // every column of every row comes back, sorted by the POSITION column ascending;
                // that order becomes the display order.
                CursorLoader cursorLoader = new CursorLoader(getActivity(),
                        Uri.parse(WAPContract.BASE_CONTENT_URI + "/locale"),
                        null,
                        null,
                        null,
                        "POSITION ASC");

                return cursorLoader;
            default:
                throw new UnsupportedOperationException("Unknown loader id: " + id);
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The list is rebuilt from scratch on each delivery, so a restarted loader does not add
        // duplicate rows.
        mLocaleItemList.clear();

        // Stays at the first row when no row matches the current locale.
        int positionSelected = 0;

        int cpt = 0;
        // A fresh cursor starts before its first row, so moveToNext visits each row once; an empty
        // cursor leaves the list empty.
        while (data.moveToNext()) {
            // getColumnIndexOrThrow throws IllegalArgumentException if the result lacks the _id,
            // ISO or LANGUAGE column.
            Locale locale = new Locale(data.getInt(data.getColumnIndexOrThrow("_id")),
                    data.getString(data.getColumnIndexOrThrow("ISO")),
                    data.getString(data.getColumnIndexOrThrow("LANGUAGE")));
            // A row is preselected when its id equals the id of the locale SettingsManager
            // currently holds, e.g. with a current id of 3, only the row whose _id is 3 is marked.
            LocaleItem localeItem = new LocaleItem(locale, (SettingsManager.getLocaleSelected().getId() == locale.getId()));

            if (localeItem.isSelected()) {
                // Remembers the matching row's index for scrolling; if ids repeated, the last
                // match would win.
                positionSelected = cpt;
            }

            mLocaleItemList.add(localeItem);
            cpt++;
        }

        mLocaleAdapter.notifyDataSetChanged();

        if (mLocaleListView != null) {
            // Brings the current locale into view instead of leaving the list at the top.
            mLocaleListView.smoothScrollToPosition(positionSelected);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Called when the loader's data is being reset; the adapter's rows are cleared.
        mLocaleAdapter.clear();
    }
}
