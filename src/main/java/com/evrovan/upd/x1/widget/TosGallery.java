package com.evrovan.upd.x1.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * A scrolling row of adapter items with the selected one in the middle. Dragging moves the
 * selection one item per item length; on release the selection is reported. Each child's tag is
 * its index among the children, the selected one being in the middle. With scroll cycle on the
 * positions wrap around.
 */
public class TosGallery extends TosAdapterView<Adapter> {

    public static class LayoutParams extends ViewGroup.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }

    private static final int SIDE_ITEMS = 2;
    protected boolean mVertical;
    private boolean mScrollCycle;
    private float mUnselectedAlpha = 1f;
    private int mSelectedChild = -1;
    private float mLastTouch;
    private float mOffset;

    public TosGallery(Context context) {
        super(context);
    }

    public TosGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(Adapter adapter) {
        mAdapter = adapter;
        mSelectedPosition = adapter != null && adapter.getCount() > 0 ? 0 : -1;
        fillViews();
    }

    public void setScrollCycle(boolean scrollCycle) {
        mScrollCycle = scrollCycle;
        fillViews();
    }

    public void setUnselectedAlpha(float alpha) {
        mUnselectedAlpha = alpha;
        fillViews();
    }

    public void setSelection(int position, boolean animate) {
        if (mAdapter == null || position < 0 || position >= mAdapter.getCount()) {
            return;
        }
        mSelectedPosition = position;
        fillViews();
    }

    @Override
    public View getSelectedView() {
        return mSelectedChild >= 0 ? getChildAt(mSelectedChild) : null;
    }

    private void fillViews() {
        removeAllViewsInLayout();
        mSelectedChild = -1;
        if (mAdapter == null || mSelectedPosition < 0) {
            requestLayout();
            return;
        }
        int count = mAdapter.getCount();
        for (int k = -SIDE_ITEMS; k <= SIDE_ITEMS; k++) {
            int pos = mSelectedPosition + k;
            if (mScrollCycle) {
                pos = ((pos % count) + count) % count;
            } else if (pos < 0 || pos >= count) {
                continue;
            }
            View child = mAdapter.getView(pos, null, this);
            if (k == 0) {
                mSelectedChild = getChildCount();
            }
            child.setTag(getChildCount());
            child.setAlpha(k == 0 ? 1f : mUnselectedAlpha);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            addViewInLayout(child, -1, lp != null ? lp : new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT), true);
        }
        requestLayout();
        invalidate();
    }

    private int itemLength() {
        View child = getSelectedView();
        if (child == null) {
            return 1;
        }
        int length = mVertical ? child.getMeasuredHeight() : child.getMeasuredWidth();
        return length > 0 ? length : 1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxW = 0, maxH = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            int w = mVertical ? getChildMeasureSpec(widthMeasureSpec, 0, lp.width)
                    : MeasureSpec.makeMeasureSpec(lp.width > 0 ? lp.width : 0, lp.width > 0 ? MeasureSpec.EXACTLY : MeasureSpec.UNSPECIFIED);
            int h = mVertical ? MeasureSpec.makeMeasureSpec(lp.height > 0 ? lp.height : 0, lp.height > 0 ? MeasureSpec.EXACTLY : MeasureSpec.UNSPECIFIED)
                    : getChildMeasureSpec(heightMeasureSpec, 0, lp.height);
            child.measure(w, h);
            maxW = Math.max(maxW, child.getMeasuredWidth());
            maxH = Math.max(maxH, child.getMeasuredHeight());
        }
        int rows = SIDE_ITEMS * 2 + 1;
        setMeasuredDimension(resolveSize(mVertical ? maxW : maxW * rows, widthMeasureSpec),
                resolveSize(mVertical ? maxH * rows : maxH, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int length = itemLength();
        int center = (mVertical ? (b - t) : (r - l)) / 2;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int start = center - length / 2 + (i - mSelectedChild) * length - (int) mOffset;
            if (mVertical) {
                child.layout(0, start, r - l, start + child.getMeasuredHeight());
            } else {
                child.layout(start, 0, start + child.getMeasuredWidth(), b - t);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mAdapter == null || mSelectedPosition < 0) {
            return false;
        }
        float pos = mVertical ? event.getY() : event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastTouch = pos;
                mOffset = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                mOffset += mLastTouch - pos;
                mLastTouch = pos;
                int length = itemLength();
                int steps = (int) (mOffset / length);
                if (steps != 0) {
                    int count = mAdapter.getCount();
                    int target = mSelectedPosition + steps;
                    if (mScrollCycle) {
                        target = ((target % count) + count) % count;
                    } else {
                        target = Math.max(0, Math.min(count - 1, target));
                    }
                    mOffset -= steps * length;
                    mSelectedPosition = target;
                    fillViews();
                } else {
                    requestLayout();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mOffset = 0;
                requestLayout();
                fireOnSelected();
                return true;
        }
        return super.onTouchEvent(event);
    }
}
