/*
 * Lays children out in rows of square cells of one fixed size. onMeasure sizes every child to that
 * cell and sets the height from the number of rows that fit. onLayout places children left to
 * right from x=10 with 20px gaps, and starts a new row when the next child would not fit.
 */
package com.evrovan.upd.x1.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.evrovan.upd.x1.R;

/**
 * 瀑布流自适应高度布局
 */

public class AutoWrapLinearlayout extends ViewGroup {
    /**
     * Side length of each cell; cellHeight copies it, so every cell is square.
     */
    private final int cellWidth = getResources().getDimensionPixelSize(R.dimen.feed_like_size);
    private final int cellHeight = cellWidth;
    private int allHeight;

    public AutoWrapLinearlayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();
        //定位第一个点
        int curLeft = 10;
        int curTop = 0;
        int nextRight = 0;
        for (int i = 0; i < count; i++) {
            View childView = getChildAt(i);
            final int childWidth = childView.getMeasuredWidth();
            final int childHeight = childView.getMeasuredHeight();
            // The first child in a row never wraps, so even a child too wide for the row is still
            // placed.
            if (curLeft != 10 && nextRight < childWidth) {
                //够不着下一个，换行
                curLeft = 10;
                curTop += cellHeight + 20;
            }
            childView.layout(curLeft, curTop, curLeft + childWidth, curTop + childHeight);
            // Space left after this child, less a 20px gap and a 20px right margin. For example,
            // with width 300 and a 60px child at x=170, 300-170-60-40=30 is left, so the next
            // child wraps.
            nextRight = r - l - curLeft - childWidth - 20 - 20;
            curLeft += childWidth + 20;
        }
        allHeight = curTop;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int cellWidthSpec = MeasureSpec.makeMeasureSpec(cellHeight,
                MeasureSpec.EXACTLY);
        int cellHeightSpec = MeasureSpec.makeMeasureSpec(cellHeight,
                MeasureSpec.EXACTLY);
        int columnCount;
        int rowCount;
        int count = getChildCount();
        int parentHeightMode = MeasureSpec.getMode(heightMeasureSpec);
        for (int index = 0; index < count; index++) {
            final View child = getChildAt(index);
            child.measure(cellWidthSpec, cellHeightSpec);
        }
        // Width less the 10px left margin and a 20px right margin. For example, a spec of 300 with
        // 60px cells gives 270/80 = 3 columns.
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec) - 10 - 20;
        columnCount = parentWidth / (cellWidth + 20);

        // With no children or no room for a column, one row of height is still reserved.
        if (count == 0 || columnCount == 0) {
            rowCount = 1;
        } else if (count % columnCount == 0) {
            rowCount = count / columnCount;
        } else {
            rowCount = count / columnCount + 1;
        }
        // Rows plus the 20px gaps between them. For example, 7 children in 3 columns make 3 rows,
        // so the height is 3*60+2*20=220.
        int childHeight = rowCount * cellHeight + (rowCount - 1) * 20;
        setMeasuredDimension(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                childHeight, parentHeightMode));
    }
}
