/*
 * Shows a help menu with three choices: how to play, blocked, and contact us. Each choice reports
 * to the host activity through HelpDialogListener and then dismisses. onAttach requires the
 * activity to implement that interface and stores it, and each click handler skips the callback if
 * the field is null. The icon is tinted, and two buttons get rounded, coloured backgrounds built
 * in code, with a branch on API level for the setter. onStart sizes the window to 85% of the
 * screen width, with the height wrapping the content.
 */
package com.lanrevio.mathacademy.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrevio.mathacademy.R;
import com.lanrevio.mathacademy.interfaces.HelpDialogListener;

public class HelpDialog extends DialogFragment {

    /**
     * Assigned from the host activity in onAttach; since the field is public, other code can also
     * replace it.
     */
    public HelpDialogListener mHelpDialogListener;

    public static HelpDialog newInstance() {
        HelpDialog helpDialog = new HelpDialog();

        return helpDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_help, container, false);

        ImageView iconPopup = ((ImageView) view.findViewById(R.id.icon_popup_iv));
        iconPopup.setImageResource(R.drawable.btn_tuto);
        // mutate() gives this drawable its own state, so the MULTIPLY colour filter tints only
        // this icon and not other users of the same drawable resource.
        iconPopup.getDrawable().mutate().setColorFilter(getResources().getColor(R.color.bg_sol), PorterDuff.Mode.MULTIPLY);

        ((TextView) view.findViewById(R.id.title_popup_tv)).setText(getString(R.string.popup_help_lbl_title));

        view.findViewById(R.id.close_ib).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });

        // Both buttons share one corner radius, read in pixels from the spacing_10 dimension.
        float radius = getResources().getDimension(R.dimen.spacing_10);
        GradientDrawable gradientDrawableHowToPlay = new GradientDrawable();
        gradientDrawableHowToPlay.setCornerRadius(radius);
        gradientDrawableHowToPlay.setColor(getResources().getColor(R.color.bg_sol));

        GradientDrawable gradientDrawableBlocked = new GradientDrawable();
        gradientDrawableBlocked.setCornerRadius(radius);
        gradientDrawableBlocked.setColor(getResources().getColor(R.color.bgtk_or));

        // setBackground exists only from API 16 (JELLY_BEAN); older devices need the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            //noinspection deprecation
            view.findViewById(R.id.how_to_play_btn).setBackgroundDrawable(gradientDrawableHowToPlay);
            view.findViewById(R.id.blocked_btn).setBackgroundDrawable(gradientDrawableBlocked);
        } else {
            view.findViewById(R.id.how_to_play_btn).setBackground(gradientDrawableHowToPlay);
            view.findViewById(R.id.blocked_btn).setBackground(gradientDrawableBlocked);
        }

        // The host is notified before the dismissal is requested; the dialog closes whether or not
        // a listener is set.
        view.findViewById(R.id.how_to_play_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mHelpDialogListener != null) {
                    mHelpDialogListener.helpHowToPlayOnClick();
                }

                dismissAllowingStateLoss();
            }
        });

        view.findViewById(R.id.blocked_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mHelpDialogListener != null) {
                    mHelpDialogListener.helpBlockedOnClick();
                }

                dismissAllowingStateLoss();
            }
        });

        view.findViewById(R.id.contact_us_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mHelpDialogListener != null) {
                    mHelpDialogListener.helpContactUsOnClick();
                }

                dismissAllowingStateLoss();
            }
        });

        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return dialog;
    }

    /**
     * Fails when the dialog is attached, with a ClassCastException naming the activity, if the
     * host does not implement HelpDialogListener.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            mHelpDialogListener = (HelpDialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must HelpDialogListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onCreateDialog builds the dialog; it removes the title and applies the
        // Dialog theme.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The width is 85% of the screen width in pixels, and the height follows the content.
        if (getDialog() != null) {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int width = displaymetrics.widthPixels;
            int widthDialog = (int) (width * 0.85f);

            getDialog().getWindow().setLayout(widthDialog, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
