/*
 * Four-page tutorial pager in which each page is a new TutoFragment given its index from 0 to 3
 * under "arg_position", the same key HelpBlockedAdapter uses.
 */
package com.lanrevio.mathacademy.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lanrevio.mathacademy.fragment.TutoFragment;

/**
 * This class is an extension of FragmentPagerAdapter to view tutorial's step.
 */
public class TutoAdapter extends FragmentPagerAdapter {

    public TutoAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        TutoFragment tutoFragment = new TutoFragment();

        Bundle args = new Bundle(1);
        args.putInt("arg_position", position);
        tutoFragment.setArguments(args);

        return tutoFragment;
    }

    @Override
    public int getCount() {
        // Changing this count changes the range of page indexes passed to TutoFragment.
        return 4;
    }

}
