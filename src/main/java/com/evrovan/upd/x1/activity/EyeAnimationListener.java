package com.evrovan.upd.x1.activity;

import android.view.animation.Animation;

/**
 * When BindPromptActivity's eyes have moved, each eye blinks once.
 */
public class EyeAnimationListener implements Animation.AnimationListener {
    private final BindPromptActivity activity;

    public EyeAnimationListener(BindPromptActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (activity.active) {
            activity.leftEyeTimer.play();
            activity.rightEyeTimer.play();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
