/*
 * Supplies the four pages of the tutorial pager. getItem builds a new fragment for the position it
 * is asked for, and getCount fixes how many positions the pager may ask for. A tutorial page
 * learns its number only through the PAGE_NUM argument.
 */
package com.jalvezo.appdemo.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.jalvezo.appdemo.fragments.FragmentModeChoice;
import com.jalvezo.appdemo.fragments.TutorialFragment;

/**
 * The tutorial pages: 0 to 2 are TutorialFragment for that page number, the last is the mode
 * choice.
 */
public class ScreenSlidePagerAdapter extends FragmentPagerAdapter {

    /**
     * getItem compares against NUM_PAGES - 1, so changing this count moves the mode choice to the
     * new last position.
     */
    private static final int NUM_PAGES = 4;

    public ScreenSlidePagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        // With NUM_PAGES at 4, only position 3 gives the mode choice; position 1, for example,
        // falls through to a TutorialFragment whose arguments hold 1.
        if (position == NUM_PAGES - 1) {
            return new FragmentModeChoice();
        }
        Bundle args = new Bundle();
        args.putInt(TutorialFragment.PAGE_NUM, position);
        TutorialFragment fragment = new TutorialFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return NUM_PAGES;
    }
}
