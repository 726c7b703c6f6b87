/*
 * Draws divider drawables between RecyclerView children and reserves room for them, in vertical or
 * horizontal lists. getItemOffsets adds the divider's intrinsic height below each item, or its
 * width to the right, and onDraw paints into that gap. In vertical mode, non-zero insets first
 * fill the gap with a white band across the full width. The divider is then drawn shortened by the
 * insets, so the inset ends show white rather than the list background.
 */
package com.evrovan.upd.x1.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evrovan.upd.x1.R;

/**
 * 列表分隔线，可设置左右缩进
 */
public class CustomDecoration extends RecyclerView.ItemDecoration {

    public static final int HORIZONTAL_LIST = 0;

    public static final int VERTICAL_LIST = 1;

    private Drawable mDivider;

    private int mOrientation;
    /**
     * Pixel amounts cut from the divider's left and right ends; only vertical mode uses them.
     */
    private int leftInset, rightInset;//分隔线距离左右两边间隔距离
    /**
     * White fill used behind an inset divider so the uncovered ends of the gap are painted.
     */
    private Paint paint;

    public CustomDecoration(Context context, int orientation, int dividerId, int leftInset, int rightInset) {
        mDivider = context.getResources().getDrawable(dividerId);
        this.leftInset = leftInset;
        this.rightInset = rightInset;
        paint = new Paint();
        paint.setColor(context.getResources().getColor(R.color.white));
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        setOrientation(orientation);
    }

    /**
     * Only HORIZONTAL_LIST (0) and VERTICAL_LIST (1) are accepted; any other value throws
     * IllegalArgumentException, including from the constructor.
     */
    public void setOrientation(int orientation) {
        if (orientation != HORIZONTAL_LIST && orientation != VERTICAL_LIST) {
            throw new IllegalArgumentException("invalid orientation");
        }
        mOrientation = orientation;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent) {
        if (mOrientation == VERTICAL_LIST) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    private void drawVertical(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        // Stops before the last attached child, so no divider is drawn after it, although
        // getItemOffsets still reserves space there.
        for (int i = 0; i < childCount - 1; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            // The divider starts just below the child's bottom margin; for example, child bottom
            // 200, margin 0 and intrinsic height 2 give top 200 and bottom 202.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + mDivider.getIntrinsicHeight();
            if (leftInset > 0 || rightInset > 0) {
                //画紧贴item的白色区域
                c.drawRect(left, top, right, bottom, paint);
                // Example: left 0, right 1080, insets 48 and 0 give a white band over 0–1080 and
                // the divider over 48–1080.
                mDivider.setBounds(left + leftInset, top, right - rightInset, bottom);
            } else {
                mDivider.setBounds(left, top, right, bottom);
            }
            mDivider.draw(c);
        }
    }

    private void drawHorizontal(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount - 1; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            // Mirrors the vertical case along x: the divider sits right after the child's right
            // margin and spans the padded height; insets are not applied.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + mDivider.getIntrinsicWidth();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        if (mOrientation == VERTICAL_LIST) {
            // Space reserved per item matches the drawable's intrinsic size, so onDraw's bounds
            // fill exactly that gap.
            outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
        }
    }
}
