/*
 * Lets the scroll view take over a drag only when it is clearly vertical and scrolling is enabled.
 * Otherwise move events stay with the children, for example a horizontal pager. Travel on each
 * axis is summed from the last down event, and every move logs the decision.
 */
package com.evrovan.upd.x1.views;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.evrovan.upd.x1.utils.LogUtil;

public class JudgeNestedScrollView extends NestedScrollView{
    private float xDistance;
    private float yDistance;
    private float xLast;
    private float yLast;
    private int scaledTouchSlop;
    private boolean isNeedScroll = true;

    public JudgeNestedScrollView(Context context) {
        this(context, null);
    }

    public JudgeNestedScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JudgeNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Touch slop is the platform's minimum distance, in pixels, before a movement counts as a
        // drag.
        scaledTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture resets the summed travel and the last point.
                xDistance = yDistance = 0f;
                xLast = ev.getX();
                yLast = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                final float curX = ev.getX();
                final float curY = ev.getY();
                // Absolute steps are summed, so back-and-forth motion still adds up. For example,
                // steps of (3, 10) and (2, 12) give x = 5 and y = 22.
                xDistance += Math.abs(curX - xLast);
                yDistance += Math.abs(curY - yLast);
                xLast = curX;
                yLast = curY;
                boolean isNeedEventDown = true;
                // Takes the gesture only if vertical travel beats horizontal, reaches the slop and
                // scrolling is enabled. With a slop of 16, y = 22 beats x = 5 and is taken.
                if (xDistance >= yDistance || yDistance < scaledTouchSlop || !isNeedScroll) {
                    isNeedEventDown = false;
                }
                LogUtil.e("JudgeNestedScrollView",
                        "xDistance ：" + xDistance + "---yDistance:" + yDistance + ",scledtouchslop===" + scaledTouchSlop +
                                ", isNeedScroll==" + isNeedScroll + ", flag====" + isNeedEventDown);
                // 移动事件仅在标志为真时拦截
                return isNeedEventDown;
            case MotionEvent.ACTION_CANCEL:
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        // Down, up and cancel still go to NestedScrollView so its own drag state is kept.
        return super.onInterceptTouchEvent(ev);
    }


    /**
     * false stops every move from being taken over until it is set back to true.
     */
    public void setNeedScroll(boolean needScroll) {
        this.isNeedScroll = needScroll;
    }
}
