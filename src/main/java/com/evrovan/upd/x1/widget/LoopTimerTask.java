/*
 * TimerTask that carries a LoopView fling forward. Each run moves loopView.totalScrollY by a step
 * taken from the speed, then brings the speed 20 closer to zero. Once the speed's magnitude is 20
 * or less, it cancels the timer and sends message 2000 to loopView.handler; after each other step
 * it sends message 1000.
 */
package com.evrovan.upd.x1.widget;

import java.util.Timer;
import java.util.TimerTask;

final class LoopTimerTask extends TimerTask {
    final LoopView loopView;
    float velocity;
    final Timer timer;
    final float initialVelocity;


    LoopTimerTask(LoopView loopview, float initialVelocity, Timer timer) {
        loopView = loopview;
        this.initialVelocity = initialVelocity;
        this.timer = timer;
        // 标记值：速度尚未初始化
        velocity = 2.147484E09F;
    }

    @Override
    public final void run() {
        // On the first run the speed is capped at plus or minus 2000: 3500 becomes 2000, and -150
        // stays -150.
        if (velocity == 2.147484E09F) {
            if (Math.abs(initialVelocity) > 2000F) {
                if (initialVelocity > 0.0F) {
                    velocity = 2000F;
                } else {
                    velocity = -2000F;
                }
            } else {
                velocity = initialVelocity;
            }
        }

        if (Math.abs(velocity) >= 0.0F && Math.abs(velocity) <= 20F) {
            timer.cancel();
            loopView.handler.sendEmptyMessage(2000);
            return;

        }

        // The step is speed*10/1000 truncated, so 2000 moves 20 and 50 moves 0.
        int i = (int) (((float) 10 * velocity) / 1000F);
        loopView.totalScrollY -= i;

        if (!loopView.isLoop) {

            // Without looping, reaching either end pins totalScrollY there and sets the speed to
            // 40 or -40; the decay below cuts that to 20, so the next run stops.
            if (loopView.totalScrollY <= (int) ((float) ((-loopView.positon) * (loopView.l * (float) loopView.h)))) {
                velocity = 40F;
                loopView.totalScrollY = (int) ((float) ((-loopView.positon) * (loopView.l * (float) loopView.h)));
            } else if (loopView.totalScrollY >= (int) ((float) ((loopView.arrayList.size() - 1 - loopView.positon) * (loopView.l * (float) loopView.h)))) {
                loopView.totalScrollY = (int) ((float) ((loopView.arrayList.size() - 1 - loopView.positon) * (loopView.l * (float) loopView.h)));
                velocity = -40F;
            }
        }


        if (velocity < 0.0F) {
            velocity += 20F;
        } else {
            velocity -= 20F;
        }

        loopView.handler.sendEmptyMessage(1000);

    }
}
