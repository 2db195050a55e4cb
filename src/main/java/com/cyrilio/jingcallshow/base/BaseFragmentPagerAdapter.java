/*
 * Pager adapter that serves a fixed list of fragments by position, with optional tab titles taken
 * from a parallel array at the same index.
 */
package com.cyrilio.jingcallshow.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class BaseFragmentPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;
    private String[] titles;
    /**
     * The list and array are stored as passed, and titles must have at least as many entries as
     * fragments.
     */
    public BaseFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments, String[] titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }
    @Override
    public int getCount() {
        return fragments.size();
    }
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }
    @Override
    public CharSequence getPageTitle(int position) {
        if (titles != null) {
            return titles[position];
        } else {
            // With no titles array, falls back to FragmentPagerAdapter's default, which gives no
            // title.
            return super.getPageTitle(position);
        }
    }
}
