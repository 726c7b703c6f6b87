/*
 * Pages a ViewPager over a fixed list of prebuilt views, adding and removing them from the
 * container by position.
 */
package com.evrovan.upd.x1.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ExpressionPagerAdapter extends PagerAdapter {
    private List<View> mListViews;

    public ExpressionPagerAdapter(List<View> mListViews) {
        this.mListViews = mListViews;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(mListViews.get(position));

    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Each view serves as its own page key, which is why isViewFromObject compares by
        // identity.
        container.addView(mListViews.get(position), 0);
        return mListViews.get(position);
    }

    @Override
    public int getCount() {
        return mListViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {

        return view == object;

    }
}
