package com.evrovan.upd.x1.activity;

import android.view.View;
import android.view.animation.Animation;

/**
 * When the hand's last move ends, the watch lights up with its notice, and a moment later the
 * whole animation starts again.
 */
class LoopAnimListener implements Animation.AnimationListener {
    private static final long LOOP_DELAY = 1500;
    private final StartBindTimoActivity activity;

    LoopAnimListener(StartBindTimoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        activity.activeAnimView.setVisibility(View.VISIBLE);
        activity.overNoticeView.setVisibility(View.VISIBLE);
        activity.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.startHandAnimation();
            }
        }, LOOP_DELAY);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
