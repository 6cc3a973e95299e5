/*
 * Lists the in-app items that InAppBillingManager returns for hints, and reports the tapped item
 * to the host activity. onCreateView copies the items into a list shown through StoreAdapter. The
 * host activity, cast to StoreDialogListener in onAttach, learns when the view is ready. It can
 * then push prices in through setPrice, which edits the matching item and refreshes the list.
 * Tapping an item reports it but leaves the dialog open.
 */
package com.lanrevio.mathacademy.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrevio.mathacademy.R;
import com.lanrevio.mathacademy.adapter.StoreAdapter;
import com.lanrevio.mathacademy.interfaces.StoreDialogListener;
import com.lanrevio.mathacademy.manager.InAppBillingManager;
import com.lanrevio.mathacademy.model.item.InAppItem;

import java.util.ArrayList;
import java.util.List;

public class StoreDialog extends DialogFragment {

    /* ------------------------------------------------------------------------------------------ */
    /* ----------                                                                      ---------- */
    /* ----------                                  Attributes                          ---------- */
    /* ----------                                                                      ---------- */
    /* ------------------------------------------------------------------------------------------ */

    private StoreAdapter mStoreAdapter;
    /**
     * Null until onCreateView runs; setPrice checks for that and does nothing before then.
     */
    private List<InAppItem> mInAppItemList;
    /**
     * Host activity callback, assigned in onAttach.
     */
    private StoreDialogListener mStoreDialogListener;

    
    /* ------------------------------------------------------------------------------------------ */
    /* ----------                                                                      ---------- */
    /* ----------                              Initialization                          ---------- */
    /* ----------                                                                      ---------- */
    /* ------------------------------------------------------------------------------------------ */

    public static StoreDialog newInstance() {
        StoreDialog storeDialog = new StoreDialog();

        return storeDialog;
    }


    /* ------------------------------------------------------------------------------------------ */
    /* ----------                                                                      ---------- */
    /* ----------                             Fragment lifecycle                       ---------- */
    /* ----------                                                                      ---------- */
    /* ------------------------------------------------------------------------------------------ */
    
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_store, container, false);

        // header data
        ((ImageView) view.findViewById(R.id.icon_popup_iv)).setImageResource(R.drawable.ic_indices_pop_up);
        ((TextView) view.findViewById(R.id.title_popup_tv)).setText(getString(R.string.popup_indications_lbl_title));

        // init listview and adapter
        ListView storeListView = (ListView) view.findViewById(R.id.store_lv);
        // Copied into a new ArrayList, so adding or removing entries here leaves the manager's
        // list alone; the item objects themselves are shared.
        mInAppItemList = new ArrayList<>(InAppBillingManager.getHintsInAppItems());
        mStoreAdapter = new StoreAdapter(getActivity(), R.layout.item_store, mInAppItemList);
        storeListView.setAdapter(mStoreAdapter);
        storeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
                if (mStoreDialogListener != null) {
                    // The position indexes mInAppItemList directly, the same list the adapter was
                    // given; the dialog is not dismissed here.
                    mStoreDialogListener.onInAppSelected(mInAppItemList.get(position));
                }
            }
        });

        // init widget
        view.findViewById(R.id.close_ib).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing only dismisses; no selection is reported.
                dismissAllowingStateLoss();
            }
        });

        if (mStoreDialogListener != null) {
            // Called last, so the listener can look up prices and call setPrice with the list and
            // adapter already in place.
            mStoreDialogListener.onStoreViewCreated();
        }

        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog =  super.onCreateDialog(savedInstanceState);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try{
            mStoreDialogListener = (StoreDialogListener) activity;
        } catch(ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must StoreListener OnInAppSelectedListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NO_TITLE,  R.style.Dialog);
    }

    @Override
    public void onStart() {
        super.onStart();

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


    /* ------------------------------------------------------------------------------------------ */
    /* ----------                                                                      ---------- */
    /* ----------                                   Setters                            ---------- */
    /* ----------                                                                      ---------- */
    /* ------------------------------------------------------------------------------------------ */

    public void setPrice(String identifier, String priceText) {
        // Matches productId ignoring case and updates only the first match, then stops; an
        // identifier with no match, or a call made before onCreateView, changes nothing.
        if (mInAppItemList != null) {
            for (InAppItem inAppItem: mInAppItemList) {
                if (inAppItem.getProductId().equalsIgnoreCase(identifier)) {
                    inAppItem.setPriceText(priceText);
                    // The list is redrawn only when an item actually changed.
                    mStoreAdapter.notifyDataSetChanged();

                    break;
                }
            }
        }
    }
}
