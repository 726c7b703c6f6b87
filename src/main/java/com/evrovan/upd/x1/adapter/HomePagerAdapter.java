/*
 * Pages a fixed list of prebuilt views in a ViewPager. instantiateItem adds a page's view to the
 * container and returns that same view as its key, isViewFromObject matches by identity, and
 * destroyItem removes the view again. Because getItemPosition always returns POSITION_NONE, every
 * notifyDataSetChanged destroys and recreates each page.
 */
package com.evrovan.upd.x1.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class HomePagerAdapter extends PagerAdapter {

    /**界面列表*/
    private List<View> mListViews;
    public HomePagerAdapter(List<View> mListViews) {
        this.mListViews = mListViews;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inserts at index 0. The view must have no parent at this point, which holds when
        // destroyItem removed it earlier, or addView throws IllegalStateException.
        container.addView(mListViews.get(position), 0);
        return mListViews.get(position);
    }

    @Override
    public int getCount() {
        return mListViews.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view==object;
    }

}
