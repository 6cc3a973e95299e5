/*
 * Offers a solution as a dialog, either as a one-time free try or as a purchase. The
 * SOLUTION_FREE_USED flag in AppController.prefsApp decides which. While the flag is false the
 * button advertises the free try; after that it shows a buy label, or a price the host supplies
 * through updateGetSolutionBtn. The host activity, cast to SolutionDialogListener in onAttach, is
 * told when the view is ready and when the solution button is tapped. This class only reads the
 * flag and never writes it.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrevio.mathacademy.AppController;
import com.lanrevio.mathacademy.R;
import com.lanrevio.mathacademy.interfaces.SolutionDialogListener;

public class SolutionDialog extends DialogFragment {

    /* ------------------------------------------------------------------------------------------ */
    /* ----------                                                                      ---------- */
    /* ----------                                 Constants                            ---------- */
    /* ----------                                                                      ---------- */
    /* ------------------------------------------------------------------------------------------ */

    public final static String SOLUTION_FREE_USED = "solution_free_used";


    /* ------------------------------------------------------------------------------------------ */
    /* ----------                                                                      ---------- */
    /* ----------                                  Attributes                          ---------- */
    /* ----------                                                                      ---------- */
    /* ------------------------------------------------------------------------------------------ */

    private Button mGetSolutionBtn;
    /**
     * Host activity callback, assigned in onAttach.
     */
    private SolutionDialogListener mSolutionDialogListener;


    /* ------------------------------------------------------------------------------------------ */
    /* ----------                                                                      ---------- */
    /* ----------                              Initialization                          ---------- */
    /* ----------                                                                      ---------- */
    /* ------------------------------------------------------------------------------------------ */

    public static SolutionDialog newInstance() {
        SolutionDialog solutionDialog = new SolutionDialog();

        return solutionDialog;
    }


    /* ------------------------------------------------------------------------------------------ */
    /* ----------                                                                      ---------- */
    /* ----------                             Fragment lifecycle                       ---------- */
    /* ----------                                                                      ---------- */
    /* ------------------------------------------------------------------------------------------ */

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_solution, container, false);

        // header data
        ((ImageView) view.findViewById(R.id.icon_popup_iv)).setImageResource(R.drawable.ic_solution_popup);
        ((TextView) view.findViewById(R.id.title_popup_tv)).setText(getString(R.string.popup_solution_lbl_title));

        // init get solution button
        mGetSolutionBtn = ((Button) view.findViewById(R.id.get_solution_btn));
        // Null shows the generic buy label until a price is known; this call relies on
        // mGetSolutionBtn having just been assigned above.
        updateGetSolutionBtn(null);

        // init widget
        view.findViewById(R.id.close_ib).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The close icon and the acknowledgement button below both only dismiss, without
                // notifying the listener.
                dismissAllowingStateLoss();
            }
        });

        view.findViewById(R.id.i_understand_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });

        mGetSolutionBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The flag is read again at tap time, so the argument passed is true exactly when
                // the free try is still unused, with the flag false or absent.
                dismissAllowingStateLoss();
                if (mSolutionDialogListener != null) {
                    mSolutionDialogListener.onSolutionClicked(!AppController.prefsApp.getBoolean(SolutionDialog.SOLUTION_FREE_USED, false));
                }
            }
        });

        // Called last, once mGetSolutionBtn exists, so the listener can respond by calling
        // updateGetSolutionBtn with a price.
        if (mSolutionDialogListener != null) {
            mSolutionDialogListener.onSolutionViewCreated();
        }

        return view;
    }

    /**
     * Chooses one of three two-line labels: the free try while SOLUTION_FREE_USED is false,
     * otherwise the price when one is given, or the buy label in parentheses when price is null;
     * e.g. with the flag true and price "$1.99", the text is the solution label, a newline, then
     * "$1.99". It must only run after onCreateView has assigned mGetSolutionBtn.
     */
    public void updateGetSolutionBtn(String price) {
        // While the free try is available, the price argument is ignored.
        if (!AppController.prefsApp.getBoolean(SOLUTION_FREE_USED, false)) {
            mGetSolutionBtn.setText(getString(R.string.popup_solution_btn_solution) + "\n" + getString(R.string.popup_solution_lbl_free_try));
        } else {
            if (price == null) {
                mGetSolutionBtn.setText(getString(R.string.popup_solution_btn_solution) + "\n(" + getString(R.string.common_btn_buy) + ")");
            } else {
                mGetSolutionBtn.setText(getString(R.string.popup_solution_btn_solution) + "\n" + price);
            }
        }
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
            // The cast fails when the host activity does not implement SolutionDialogListener; it
            // is rethrown with the activity's name in the message.
            mSolutionDialogListener = (SolutionDialogListener) activity;
        } catch(ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must SolutionDialogListener OnInAppSelectedListener");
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

        // Skipped when the fragment is not shown as a dialog; otherwise the width becomes about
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
}
