/*
 * Shows a rate-the-app prompt as a dialog fragment with three ways out: rate now, later, or never
 * ask again. onAttach casts the host activity to RateDialogListener. Each choice first dismisses
 * the dialog and then forwards to that listener. The header can show a reward count read from
 * ProfileManager. onStart sizes the window to most of the screen width once the dialog exists.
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
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrevio.mathacademy.R;
import com.lanrevio.mathacademy.common.profile.ProfileManager;
import com.lanrevio.mathacademy.interfaces.RateDialogListener;

public class RateDialog extends DialogFragment {

    /* ------------------------------------------------------------------------------------------ */
    /* ----------                                                                      ---------- */
    /* ----------                                  Attributes                          ---------- */
    /* ----------                                                                      ---------- */
    /* ------------------------------------------------------------------------------------------ */

    public RateDialogListener mRateDialogListener;


    /* ------------------------------------------------------------------------------------------ */
    /* ----------                                                                      ---------- */
    /* ----------                              Initialization                          ---------- */
    /* ----------                                                                      ---------- */
    /* ------------------------------------------------------------------------------------------ */

    public static RateDialog newInstance() {
        // No arguments bundle is set; everything shown is read when the view is created.
        RateDialog rateDialog = new RateDialog();

        return rateDialog;
    }


    /* ------------------------------------------------------------------------------------------ */
    /* ----------                                                                      ---------- */
    /* ----------                             Fragment lifecycle                       ---------- */
    /* ----------                                                                      ---------- */
    /* ------------------------------------------------------------------------------------------ */

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_rate, container, false);

        // header data
        ((ImageView) view.findViewById(R.id.icon_popup_iv)).setImageResource(R.drawable.ic_like);
        ((TextView) view.findViewById(R.id.title_popup_tv)).setText(getString(R.string.popup_rate_lbl_title));
        // A reward count of 0 hides the reward line entirely; any other value is formatted into
        // the reward string, e.g. 3 fills the format's placeholder with 3.
        if (ProfileManager.getRewardedIndicationsRatePopup() == 0) {
            view.findViewById(R.id.reward_rate_tv).setVisibility(View.GONE);
        } else {
            ((TextView) view.findViewById(R.id.reward_rate_tv)).setText(getString(R.string.popup_rate_lbl_reward_format, ProfileManager.getRewardedIndicationsRatePopup()));
        }

        TextView notAskMeTextView = (TextView) view.findViewById(R.id.not_ask_me_tv);
        SpannableString content = new SpannableString(getString(R.string.popup_rate_lbl_not_ask_me));
        // The underline span covers the whole text, from 0 to its length, with no flags, so the
        // opt-out label is drawn like a link.
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        notAskMeTextView.setText(content);

        // hide close button
        view.findViewById(R.id.close_ib).setVisibility(View.GONE);

        // init widget
        view.findViewById(R.id.rate_bt).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismissing with state loss allowed avoids an exception when the tap arrives
                // after the activity has saved its state; the listener is called after the
                // dismissal is requested.
                dismissAllowingStateLoss();
                // The listener is assigned in onAttach, but the field is public and can be
                // reassigned, so it is checked before each call.
                if (mRateDialogListener != null) {
                    mRateDialogListener.onRateApp();
                }
            }
        });

        view.findViewById(R.id.later_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same order as the rate button: dismiss first, then report the deferral.
                dismissAllowingStateLoss();
                if (mRateDialogListener != null) {
                    mRateDialogListener.onLaterRateApp();
                }
            }
        });

        notAskMeTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the underlined text is the opt-out path; it reports onNoRateApp, not
                // onLaterRateApp.
                dismissAllowingStateLoss();
                if (mRateDialogListener != null) {
                    mRateDialogListener.onNoRateApp();
                }
            }
        });

        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog =  super.onCreateDialog(savedInstanceState);

        // A transparent window background leaves only the inflated layout's own drawing visible
        // around the content.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try{
            // The cast fails when the host activity does not implement RateDialogListener; it is
            // rethrown with the activity's name so the crash points at the host.
            mRateDialogListener = (RateDialogListener) activity;
        } catch(ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must RateDialogListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // No title bar is requested because the layout draws its own header; setStyle has to run
        // here, before onCreateDialog builds the dialog.
        setStyle(STYLE_NO_TITLE,  R.style.Dialog);
    }

    @Override
    public void onStart() {
        super.onStart();

        // getDialog() is null when the fragment is used embedded instead of shown as a dialog, so
        // sizing is skipped then; in onStart the dialog window already exists.
        if (getDialog() != null) {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

            // compute each dimension to apply
            int width = (int) (displaymetrics.widthPixels * (1.0f - (2 * 0.075f)));
            // The width above is 1 minus two 7.5% margins, about 85% of the screen: a 1000 px wide
            // display gives roughly 850 px after truncation to int, and the height follows the
            // content.
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;

            // apply dimension
            getDialog().getWindow().setLayout(width, height);
        }
    }
}
