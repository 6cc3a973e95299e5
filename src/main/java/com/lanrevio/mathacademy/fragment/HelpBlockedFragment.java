/*
 * Builds one page of the help screen shown when the player is blocked. The page index comes from
 * the arguments, and onCreateView inflates the matching layout and fills its title, text and
 * example. Page 0 sizes two TagView examples from their contents, and page 1 shows an image.
 */
package com.lanrevio.mathacademy.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrevio.mathacademy.R;
import com.lanrevio.mathacademy.customview.TagView;

public class HelpBlockedFragment extends Fragment {

    public static final String KEY_ARG_POSITION = "arg_position";

    /**
     * Stays 0 when no position is given, so the first page is shown by default.
     */
    private int mPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The position is read once here and used to choose the layout in onCreateView.
        if (getArguments().containsKey(KEY_ARG_POSITION)) {
            mPosition = getArguments().getInt(KEY_ARG_POSITION);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = null;
        switch (mPosition) {
            case 0:
                rootView = inflater.inflate(R.layout.fragment_help_blocked_1, container, false);
                ((TextView) rootView.findViewById(R.id.title_tv)).setText(getString(R.string.help_blocked_page1_title));
                ((TextView) rootView.findViewById(R.id.content_tv)).setText(getString(R.string.help_blocked_page1_content));

                // setData returns a width in pixels that becomes the TagView's layout width, with
                // the height left as wrap_content.
                int pxWidth = ((TagView) rootView.findViewById(R.id.tagview_1)).setData("1+1+1", false, 1);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(pxWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                rootView.findViewById(R.id.tagview_1).setLayoutParams(lp);

                // The second example follows the same steps with a shorter sequence and a
                // different last argument.
                pxWidth = ((TagView) rootView.findViewById(R.id.tagview_2)).setData("1+1", false, 2);
                lp = new FrameLayout.LayoutParams(pxWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                rootView.findViewById(R.id.tagview_2).setLayoutParams(lp);
                break;
            case 1:
                rootView = inflater.inflate(R.layout.fragment_help_blocked_2, container, false);
                ((TextView) rootView.findViewById(R.id.title_tv)).setText(getString(R.string.help_blocked_page2_title));
                ((TextView) rootView.findViewById(R.id.content_tv)).setText(getString(R.string.help_blocked_page2_content));
                ((ImageView) rootView.findViewById(R.id.content_iv)).setImageResource(R.drawable.ic_popup_bloque_2);
                break;
        }
        // A position other than 0 or 1 matches no case, so rootView is still null when it is
        // returned.
        return rootView;
    }
}
