/*
 * A timer task that scrolls a LoopView toward a target item in steps of 10 pixels, asking for a
 * redraw after each step and sending a scroll-finished message once less than 1 pixel remains.
 */
package com.evrovan.upd.x1.widget;

import java.util.Timer;
import java.util.TimerTask;

final class MyTimerTask extends TimerTask {
    float remainingDistance;
    final Timer timer;
    final LoopView loopView;
    final int targetItem;
    float velocity;

    MyTimerTask(LoopView loopview, int i, Timer timer1) {
        loopView = loopview;
        targetItem = i;
        timer = timer1;
        // 标记值，首次运行时计算剩余距离
        remainingDistance = 2.147484E+009F;
        velocity = 0.0F;
    }

    @Override
    public final void run() {
        if (remainingDistance == 2.147484E+009F)
        {
            // Example: target 3, selected 1, lineSpacing 2 and itemHeight 15 give 60; a velocity
            // of -1000 makes each step -10, so totalScrollY grows by 10 over six runs.
            remainingDistance = (targetItem - LoopView.getSelectItem(loopView)) * loopView.lineSpacing * loopView.itemHeight;
            if (targetItem > LoopView.getSelectItem(loopView))
                velocity = -1000F;
            else
                velocity = 1000F;
        }
        if (Math.abs(remainingDistance) < 1.0F)
        {
            timer.cancel();
            loopView.handler.sendEmptyMessage(2000);
        } else
        {
            int i = (int)((10F * velocity) / 1000F);
            if (Math.abs(remainingDistance) < Math.abs(i))
                i = (int)( -remainingDistance);
            loopView.totalScrollY = loopView.totalScrollY - i;
            remainingDistance = i + remainingDistance;
            loopView.handler.sendEmptyMessage(1000);
        }
    }
}
