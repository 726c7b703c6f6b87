package com.evrovan.upd.x1.activity;

import android.support.v4.view.ViewPager;

/**
 * Marks StoryActivity's tab of the page the pager moved to.
 */
public class StoryPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    private final StoryActivity activity;

    public StoryPageChangeListener(StoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        activity.updateNavState(position);
    }
}
