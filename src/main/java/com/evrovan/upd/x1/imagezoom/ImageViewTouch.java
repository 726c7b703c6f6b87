package com.evrovan.upd.x1.imagezoom;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Zoomable picture of the gallery: pinch and double tap zoom, drag moves the zoomed picture,
 * long press reaches the view's long-click listener. A single tap goes to the gallery screen for
 * the sources that close on it (3 local album, 4 cloud album); for the others it shows or hides
 * the title bar and the selection circle.
 */
public class ImageViewTouch extends ImageViewTouchBase {

    public interface OnImageViewTouchSingleTapListener {
        void onSingleTapConfirmed();
    }

    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleDetector;
    private OnImageViewTouchSingleTapListener mSingleTapListener;
    private ImageView mSelectView;
    private RelativeLayout mTitleView;
    private int mClickType;

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                onSingleTap();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                zoomTo(getScale() > 1.0f ? 1.0f : 2.0f, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (getScale() > 1.0f) {
                    scrollBy(-distanceX, -distanceY);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick();
            }
        });
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomTo(getScale() * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    /**
     * @param from      where the gallery was opened from
     * @param mediaType 0 picture, 1 video
     */
    public void setClickType(int from, int mediaType) {
        mClickType = from;
    }

    public void setActivity(Activity activity, ImageView selectView, RelativeLayout titleView) {
        mSingleTapListener = activity instanceof OnImageViewTouchSingleTapListener
                ? (OnImageViewTouchSingleTapListener) activity : null;
        mSelectView = selectView;
        mTitleView = titleView;
    }

    private void onSingleTap() {
        if (mClickType == 3 || mClickType == 4) {
            if (mSingleTapListener != null) {
                mSingleTapListener.onSingleTapConfirmed();
            }
        } else if (mTitleView != null) {
            int visibility = mTitleView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
            mTitleView.setVisibility(visibility);
            if (mSelectView != null && mSelectView.getVisibility() != View.INVISIBLE) {
                mSelectView.setVisibility(visibility);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        if (!mScaleDetector.isInProgress()) {
            mGestureDetector.onTouchEvent(event);
        }
        if (getScale() > 1.0f) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return true;
    }
}
