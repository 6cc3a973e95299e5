/*
 * Inflates one tutorial page and shows the text chosen by the position argument.
 */
package com.lanrevio.mathacademy.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrevio.mathacademy.R;

/**
 * One page of the tutorial pager. The position argument picks the page, 0 to 3.
 */
public class TutoFragment extends Fragment {

    public static final String KEY_ARG_POSITION = "arg_position";

    private static final int[] PAGES = {
            R.string.tuto_lbl_page_1,
            R.string.tuto_lbl_page_2,
            R.string.tuto_lbl_page_3,
            R.string.tuto_lbl_page_4
    };

    /**
     * Stays 0, the first page, when no position argument is given.
     */
    private int mPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().containsKey(KEY_ARG_POSITION)) {
            mPosition = getArguments().getInt(KEY_ARG_POSITION);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tuto, container, false);
        ((TextView) rootView.findViewById(R.id.content_tv)).setText(getString(PAGES[mPosition]));
        return rootView;
    }
}
