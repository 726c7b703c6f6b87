package com.evrovan.upd.x1.widget;

import android.graphics.drawable.AnimationDrawable;
import android.os.CountDownTimer;

/**
 * Plays a frame animation once: start() runs its frames from the first and stops it when the
 * last frame's time is over.
 */
public class FrameAnimationTimer extends CountDownTimer {
    protected final AnimationDrawable drawable;

    public FrameAnimationTimer(AnimationDrawable drawable) {
        super(totalDuration(drawable), totalDuration(drawable));
        this.drawable = drawable;
    }

    private static long totalDuration(AnimationDrawable drawable) {
        long total = 0;
        for (int i = 0; i < drawable.getNumberOfFrames(); i++) {
            total += drawable.getDuration(i);
        }
        return total;
    }

    public final void play() {
        drawable.stop();
        drawable.start();
        start();
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        drawable.stop();
    }
}
