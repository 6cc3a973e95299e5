/*
 * Shows a paged help dialog. A ViewPager is filled by HelpBlockedAdapter, and a CircleIndicator is
 * bound to the pager to mark the current page. A single action button advances one page at a time
 * and dismisses on the last page. The indicator's page-change listener switches the button's label
 * between the next and close strings. onStart sizes the window to 85% of the screen width and to a
 * fixed height taken from a dimension resource.
 */
package com.lanrevio.mathacademy.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lanrevio.mathacademy.R;
import com.lanrevio.mathacademy.adapter.HelpBlockedAdapter;
import com.lanrevio.mathacademy.customview.CircleIndicator;

public class HelpBlockedDialog extends DialogFragment {

	public static HelpBlockedDialog newInstance() {
		HelpBlockedDialog helpBlockedDialog = new HelpBlockedDialog();

		return helpBlockedDialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_help_blocked, container, false);

		final Button actionBtn = (Button) view.findViewById(R.id.action_btn);
        final ViewPager viewPager = (ViewPager) view.findViewById(R.id.help_blocked_vp);
        // The pages are handled by this fragment's child fragment manager, so they are tied to the
        // dialog rather than to the host activity.
        final HelpBlockedAdapter helpBlockedAdapter = new HelpBlockedAdapter(getChildFragmentManager());
        viewPager.setAdapter(helpBlockedAdapter);

        CircleIndicator circleIndicator = (CircleIndicator) view.findViewById(R.id.circle_indicator);
        circleIndicator.setViewPager(viewPager);

        actionBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Advances while not on the last page. With two pages, a press on page 0 moves to
				// page 1, and a press on page 1 dismisses.
				if (viewPager.getCurrentItem() < helpBlockedAdapter.getCount()-1) {
					viewPager.setCurrentItem(viewPager.getCurrentItem()+1, true);
				} else {
					dismissAllowingStateLoss();
				}
			}
		});

        circleIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Only page 0 gets the next label; every later page shows the close label.
				if (position < 1) {
					actionBtn.setText(getString(R.string.help_blocked_btn_next));
				} else {
					actionBtn.setText(getString(R.string.help_blocked_btn_close));
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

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

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog);
	}

	@Override
	public void onStart() {
		super.onStart();

		// getDialog() is null when the fragment is used embedded rather than shown as a dialog,
		// and then no sizing is done.
		if (getDialog() != null) {
			DisplayMetrics displaymetrics = new DisplayMetrics();
			// Reads the display size in pixels through the host activity's window manager.
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			int width = displaymetrics.widthPixels;
			// For example, a screen 1080 px wide gives a dialog 918 px wide.
			int widthDialog = (int) (width * 0.85f);

			// The height comes from the dimension resource and is rounded to the nearest pixel by
			// adding 0.5 before the int cast truncates.
			getDialog().getWindow().setLayout(widthDialog, (int) (getResources().getDimension(R.dimen.height_help_blocked_dialog) + 0.5f));
		}
	}

}
