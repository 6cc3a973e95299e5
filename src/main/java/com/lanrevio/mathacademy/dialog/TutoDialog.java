/*
 * Shows a tutorial as a dialog of pages the user swipes or steps through with previous and next
 * buttons, with a circle indicator tracking the current page. A boolean argument set at creation
 * marks a first-time showing. In that mode the close button stays hidden until the last page is
 * selected, and the dialog cannot be cancelled. onCreate sets the style, onCreateView builds the
 * pager and wires the buttons, and onStart sizes the window once the dialog exists.
 */
package com.lanrevio.mathacademy.dialog;

import android.app.Dialog;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanrevio.mathacademy.R;
import com.lanrevio.mathacademy.adapter.TutoAdapter;
import com.lanrevio.mathacademy.customview.CircleIndicator;

public class TutoDialog extends DialogFragment {

    /**
     * Arguments key for the first-time flag, which is read again in onCreateView, in the page
     * listener and in onStart.
     */
    private static final String KEY_ARG_IS_FIRST = "isFirst";

    /**
     * Builds a dialog that can be closed from the first page.
     */
    public static TutoDialog newInstance() {
        return newInstance(false);
    }

    public static TutoDialog newInstance(boolean isFirst) {
        TutoDialog tutoDialog = new TutoDialog();
        Bundle args = new Bundle();
        // The flag goes into the arguments rather than a field, so it is still there when the
        // system recreates the fragment.
        args.putBoolean(KEY_ARG_IS_FIRST, isFirst);
        tutoDialog.setArguments(args);
        return tutoDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_tuto, container, false);
        Drawable iconDrawable = getResources().getDrawable(R.drawable.btn_tuto);
        // mutate() gives this drawable its own state, so the multiply tint with the coral colour
        // does not spread to other users of the same button drawable.
        iconDrawable.mutate().setColorFilter(getResources().getColor(R.color.corail), PorterDuff.Mode.MULTIPLY);

        ((ImageView) rootView.findViewById(R.id.icon_popup_iv)).setImageDrawable(iconDrawable);
        rootView.findViewById(R.id.title_popup_tv).setVisibility(View.GONE);
        final View closeImageButton = rootView.findViewById(R.id.close_ib);
        // In first-time mode the close button starts hidden, and onPageSelected shows it again on
        // the last page.
        if (getArguments().getBoolean(KEY_ARG_IS_FIRST, false))
            closeImageButton.setVisibility(View.GONE);
        closeImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismissAllowingStateLoss still closes the dialog if it is tapped after the host
                // has saved its state, where a plain dismiss would throw.
                dismissAllowingStateLoss();
            }
        });


        final ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.tuto_vp);
        // The pages are fragments nested inside this dialog, so they use the child fragment
        // manager.
        final TutoAdapter tutoAdapter = new TutoAdapter(getChildFragmentManager());
        viewPager.setAdapter(tutoAdapter);
        final CircleIndicator circleIndicator = (CircleIndicator) rootView.findViewById(R.id.circle_indicator);
        circleIndicator.setViewPager(viewPager);

        final View previousTutoImageButton = rootView.findViewById(R.id.previous_tuto_ib);
        final View nextTutoImageButton = rootView.findViewById(R.id.next_tuto_ib);
        // The pager opens on page 0, so there is no earlier page to go back to.
        previousTutoImageButton.setVisibility(View.GONE);
        previousTutoImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewPager.getCurrentItem() > 0) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
                }
            }
        });
        nextTutoImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewPager.getCurrentItem() < tutoAdapter.getCount()) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                }
            }
        });
        circleIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // With four pages, selecting 0 hides previous, selecting 3 hides next (and reveals
                // close in first-time mode), and selecting 1 or 2 shows both buttons.
                if (position == 0) {
                    previousTutoImageButton.setVisibility(View.GONE);
                } else if (position == tutoAdapter.getCount() - 1) {
                    nextTutoImageButton.setVisibility(View.GONE);
                    if (getArguments().getBoolean(KEY_ARG_IS_FIRST, false))
                        closeImageButton.setVisibility(View.VISIBLE);
                } else {
                    if (previousTutoImageButton.getVisibility() != View.VISIBLE) {
                        previousTutoImageButton.setVisibility(View.VISIBLE);
                    }
                    if (nextTutoImageButton.getVisibility() != View.VISIBLE) {
                        nextTutoImageButton.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        return rootView;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Colour 0 is fully transparent, so only the layout's own background is drawn behind the
        // content.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Remove default title
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog);
    }

    @Override
    public void onStart() {
        super.onStart();

        if (getDialog() != null) {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int widthScreen = displaymetrics.widthPixels;

            // The width follows the screen, for example 1080 px wide gives (int)(1080 × 0.85) =
            // 918 px.
            int width = (int) (widthScreen * 0.85f);

            // Adding 0.5 before the cast rounds to the nearest pixel, so 300.6 becomes 301 instead
            // of 300.
            int height = (int) (getResources().getDimension(R.dimen.height_tuto_dialog) + 0.5f);

            getDialog().getWindow().setLayout(width, height);

            // Not cancelable means neither the back key nor a tap outside dismisses it, so a
            // first-time user leaves only through the close button on the last page.
            if (getArguments().getBoolean(KEY_ARG_IS_FIRST, false)){
                // Do not dismiss dialog on click outside
                getDialog().setCancelable(false);
            }
        }
    }
}
