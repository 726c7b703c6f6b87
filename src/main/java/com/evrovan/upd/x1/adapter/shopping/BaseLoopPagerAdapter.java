package com.evrovan.upd.x1.adapter.shopping;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Endless banner pager: with more than one page the pager runs over a large count and each
 * position maps to position % getPagerCount(); start() turns the pages every few seconds, stop()
 * ends that. Page views are reused.
 */
public abstract class BaseLoopPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

    private static final int LOOP_COUNT = 10000;
    private static final long INTERVAL = 3000;

    private final ViewPager mViewPager;
    private final List<View> mRecycledViews = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mRunning;

    private final Runnable mTurnPage = new Runnable() {
        @Override
        public void run() {
            if (getPagerCount() > 1) {
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
            }
            mHandler.postDelayed(this, INTERVAL);
        }
    };

    public BaseLoopPagerAdapter(ViewPager viewPager) {
        this.mViewPager = viewPager;
    }

    public abstract int getPagerCount();

    public abstract Object getItem(int position);

    public abstract View getView(int position, View convertView, ViewGroup parent);

    public abstract void onPageItemSelected(int position);

    public void start() {
        if (!mRunning) {
            mRunning = true;
            mHandler.postDelayed(mTurnPage, INTERVAL);
        }
    }

    public void stop() {
        mRunning = false;
        mHandler.removeCallbacks(mTurnPage);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        int count = getPagerCount();
        if (count > 1) {
            // start in the middle so both directions can be swiped, on the first real page
            int middle = LOOP_COUNT / 2;
            mViewPager.setCurrentItem(middle - middle % count, false);
            onPageItemSelected(mViewPager.getCurrentItem() % count);
        }
    }

    @Override
    public int getCount() {
        int count = getPagerCount();
        return count > 1 ? LOOP_COUNT : count;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View convertView = mRecycledViews.isEmpty() ? null : mRecycledViews.remove(0);
        View view = getView(position % getPagerCount(), convertView, container);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        mRecycledViews.add(view);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        int count = getPagerCount();
        if (count > 1) {
            onPageItemSelected(position % count);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
