/*
 * Shows one cross-promotion image in an untitled dialog with a transparent window. newInstance
 * packs the CrossPromo parcelable into the fragment arguments, and onCreateView reads it back and
 * requests its image through the app-wide Volley ImageLoader. The validate and close buttons
 * appear only once a bitmap arrives, which also marks the promo as displayed. A load error marks
 * it as not displayed and closes the dialog. Tapping the image or the validate button calls
 * downloadApp with the host activity and dismisses; close only dismisses.
 */
package com.lanrevio.mathacademy.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.lanrevio.mathacademy.AppController;
import com.lanrevio.mathacademy.R;
import com.lanrevio.mathacademy.common.crosspromo.CrossPromo;

/**
 * Dialog that propose a cross promo to user
 */
public class CrossPromoDialog extends DialogFragment {
    /**
     * Bundle key written by newInstance and read back in onCreateView.
     */
    private static final String KEY_CROSS_PROMO = "cross_promo";

    /**
     * The promo goes into the arguments rather than a field, so the framework restores it when it
     * recreates the fragment.
     */
    public static CrossPromoDialog newInstance(CrossPromo crossPromo) {
        CrossPromoDialog crossPromoDialog = new CrossPromoDialog();

        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_CROSS_PROMO, crossPromo);
        crossPromoDialog.setArguments(bundle);

        return crossPromoDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_crosspromo, container, false);

        final ImageView crossPromoImageView = (ImageView) view.findViewById(R.id.iv_cross_promo);
        final ImageButton validateImageButton = (ImageButton) view.findViewById(R.id.ib_validate);
        final ImageButton closeImageButton = (ImageButton) view.findViewById(R.id.ib_close);

        // Relies on the fragment having been built through newInstance; otherwise getArguments()
        // returns null and this line throws.
        final CrossPromo crossPromo = getArguments().getParcelable(KEY_CROSS_PROMO);
        AppController.getInstance().getImageLoader().get(crossPromo.getUrlImage(), new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // Volley can first call onResponse immediately with a null bitmap while the
                // request is still running. This check waits for the real image, so the buttons
                // stay hidden until it arrives.
                if (response.getBitmap() != null) {
                    crossPromo.setDisplayed();
                    crossPromoImageView.setImageBitmap(response.getBitmap());
                    validateImageButton.setVisibility(View.VISIBLE);
                    closeImageButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the dialog removes itself, so the user is never left with an empty
                // promo.
                crossPromo.setNoDisplayed();
                // Allowing state loss avoids an IllegalStateException when the network callback
                // lands after the activity has saved its state.
                dismissAllowingStateLoss();
            }
        });

        closeImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });

        validateImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                crossPromo.downloadApp(getActivity());
                dismissAllowingStateLoss();
            }
        });

        crossPromoImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                crossPromo.downloadApp(getActivity());
                dismissAllowingStateLoss();
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Keeps the soft keyboard in whatever state it already had, instead of letting the dialog
        // window change it.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A transparent window background means only the inflated layout's own background is
        // drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called in onCreate because setStyle must run before the dialog is created; it removes
        // the title bar and applies the Dialog theme.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog);
    }

}
