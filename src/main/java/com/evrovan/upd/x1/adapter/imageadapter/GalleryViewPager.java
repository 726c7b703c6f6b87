package com.evrovan.upd.x1.adapter.imageadapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.evrovan.upd.x1.views.TouchImageView;

/**
 * ViewPager of the gallery. A zoomed page keeps the touches (it asks the parent not to
 * intercept); mCurrentView is the page the adapter made current.
 */
public class GalleryViewPager extends ViewPager {

    public TouchImageView mCurrentView;

    public GalleryViewPager(Context context) {
        super(context);
    }

    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            return super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException e) {
            // pointer index out of range after a pinch ends on a page
            return false;
        }
    }
}
