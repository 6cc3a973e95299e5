/*
 * Supplies a two-page pager whose pages are new HelpBlockedFragment instances, each given its page
 * index under the "arg_position" argument so the fragment can choose what that page shows.
 */
package com.lanrevio.mathacademy.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lanrevio.mathacademy.fragment.HelpBlockedFragment;

/**
 * This class is an extension of FragmentPagerAdapter to view two items.
 */
public class HelpBlockedAdapter extends FragmentPagerAdapter {

    public HelpBlockedAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        HelpBlockedFragment helpBlockedFragment = new HelpBlockedFragment();

        // The bundle is sized for its single entry, the page index; since getCount returns 2, that
        // index is always 0 or 1.
        Bundle args = new Bundle(1);
        args.putInt("arg_position", position);
        helpBlockedFragment.setArguments(args);

        return helpBlockedFragment;
    }

    @Override
    public int getCount() {
        return 2;
    }
}
