/*
 * Offers ways to get more hints, in one of two layouts chosen by the fragment arguments. If
 * newInstance received a NativeAction, the social share buttons are hidden and a banner shows the
 * action's name, verb and remotely loaded icon; tapping the banner passes the action to the host.
 * Otherwise the dialog shows default text with Facebook and Twitter share buttons, plus a VK
 * button when SettingsManager reports Russian. Both layouts wire a close button and a buy-hints
 * button. Every callback goes to the host activity, which onAttach requires to implement
 * StoreDialogListener, and each button dismisses the dialog.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.lanrevio.mathacademy.AppController;
import com.lanrevio.mathacademy.R;
import com.lanrevio.mathacademy.common.nativeaction.NativeAction;
import com.lanrevio.mathacademy.interfaces.StoreDialogListener;
import com.lanrevio.mathacademy.manager.SettingsManager;

/**
 * Dialog used to inform the user about hints or custom banner
 */
public class MoreIndicationsDialog extends DialogFragment {

    /**
     * Bundle key shared by newInstance and onCreateView.
     */
    private static final String KEY_NATIVE_ACTION = "native_action";

    /**
     * Set from the host activity in onAttach; each click handler checks it for null before calling
     * it.
     */
    private StoreDialogListener mStoreDialogListener;

    public static MoreIndicationsDialog newInstance(NativeAction nativeAction) {
        MoreIndicationsDialog moreIndicationsDialog = new MoreIndicationsDialog();

        // A null action leaves the arguments unset altogether, which onCreateView treats as the
        // default layout.
        if (nativeAction != null) {
            Bundle args = new Bundle();
            args.putParcelable(KEY_NATIVE_ACTION, nativeAction);
            moreIndicationsDialog.setArguments(args);
        }

        return moreIndicationsDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_more_indications, container, false);

        ((ImageView) view.findViewById(R.id.icon_popup_iv)).setImageResource(R.drawable.ic_indices_pop_up);

        ((TextView) view.findViewById(R.id.title_popup_tv)).setText(getString(R.string.popup_indications_lbl_title));

        TextView incentiveTv = (TextView) view.findViewById(R.id.incentive_tv);
        View nativeActionFl = view.findViewById(R.id.native_action_fl);

        view.findViewById(R.id.close_ib).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });

        view.findViewById(R.id.buy_indications_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other buttons, this one requests dismissal before notifying the host
                // about the hint purchase.
                dismissAllowingStateLoss();

                if (mStoreDialogListener != null) {
                    mStoreDialogListener.onStoreIndicationButtonClicked();
                }
            }
        });

        // Display custom bandeau if any
        if (getArguments() != null && getArguments().containsKey(KEY_NATIVE_ACTION)) {
            // getArguments() is null when newInstance received a null action, so the condition
            // above covers both that case and a missing key.
            final NativeAction nativeAction = getArguments().getParcelable(KEY_NATIVE_ACTION);

            // The share buttons are hidden in this branch, so the banner is the only extra action
            // offered.
            view.findViewById(R.id.facebook_btn).setVisibility(View.GONE);
            view.findViewById(R.id.twitter_btn).setVisibility(View.GONE);
            view.findViewById(R.id.vk_btn).setVisibility(View.GONE);

            nativeActionFl.setVisibility(View.VISIBLE);
            incentiveTv.setText(nativeAction.getName());

            ((TextView) view.findViewById(R.id.name_native_action_tv)).setText(nativeAction.getVerb());
            // Volley's getImageListener shows ic_indices both while the icon loads and if the load
            // fails.
            AppController.getInstance().getImageLoader().get(nativeAction.getIconURL(), ImageLoader.getImageListener((ImageView) view.findViewById(R.id.icon_native_action_iv), R.drawable.ic_indices, R.drawable.ic_indices));
            nativeActionFl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mStoreDialogListener != null) {
                        mStoreDialogListener.onNativeActionSelected(nativeAction);
                    }

                    dismissAllowingStateLoss();
                }
            });
        } else {
            // Display default content
            incentiveTv.setText(getString(R.string.popup_indications_lbl_content));
            // Only the banner is hidden here; the Facebook and Twitter buttons keep the visibility
            // set in the layout.
            nativeActionFl.setVisibility(View.GONE);

            view.findViewById(R.id.facebook_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mStoreDialogListener != null) {
                        mStoreDialogListener.onFacebookShareStoreClicked();
                    }

                    dismissAllowingStateLoss();
                }
            });

            view.findViewById(R.id.twitter_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mStoreDialogListener != null) {
                        mStoreDialogListener.onTwitterShareStoreClicked();
                    }

                    dismissAllowingStateLoss();
                }
            });

            // VK is only available for Russian application
            if (SettingsManager.isRussian()) {
                // The VK button is made visible only in this branch; in the banner branch it is
                // hidden, and elsewhere it keeps the layout's visibility.
                view.findViewById(R.id.vk_btn).setVisibility(View.VISIBLE);
                view.findViewById(R.id.vk_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mStoreDialogListener != null) {
                            mStoreDialogListener.onVkShareStoreClicked();
                        }

                        dismissAllowingStateLoss();
                    }
                });
            }
        }

        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // Any host activity that does not implement StoreDialogListener fails here, with a
            // ClassCastException naming it.
            mStoreDialogListener = (StoreDialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must StoreDialogListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog);
    }

    @Override
    public void onStart() {
        super.onStart();

        if (getDialog() != null) {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int width = displaymetrics.widthPixels;
            // For example, a screen 720 px wide gives a dialog 612 px wide, with the height
            // wrapping the content.
            int widthDialog = (int) (width * 0.85f);

            getDialog().getWindow().setLayout(widthDialog, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
