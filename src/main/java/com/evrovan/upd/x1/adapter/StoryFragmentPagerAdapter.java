/*
 * Feeds a fixed, caller-supplied list of fragments to a view pager, so that page position maps
 * straight to list index and the page count is the list size.
 */
package com.evrovan.upd.x1.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class StoryFragmentPagerAdapter extends FragmentPagerAdapter{
    private List<Fragment> fragments;

    public StoryFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
