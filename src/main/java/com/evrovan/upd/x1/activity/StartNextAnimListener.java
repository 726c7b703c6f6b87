package com.evrovan.upd.x1.activity;

import android.view.animation.Animation;

/**
 * When the hand's first move ends, the hand plays the next move.
 */
class StartNextAnimListener implements Animation.AnimationListener {
    private final StartBindTimoActivity activity;
    private final Animation next;

    StartNextAnimListener(StartBindTimoActivity activity, Animation next) {
        this.activity = activity;
        this.next = next;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        activity.timoHand.setAnimation(next);
        next.start();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
