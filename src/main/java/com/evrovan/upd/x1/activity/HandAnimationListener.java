package com.evrovan.upd.x1.activity;

import android.view.animation.Animation;

/**
 * When the watch hand's wave ends, BindPromptActivity starts the wave and the eyes over again
 * while the screen is active.
 */
public class HandAnimationListener implements Animation.AnimationListener {
    private final BindPromptActivity activity;

    public HandAnimationListener(BindPromptActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (activity.active) {
            activity.startAnimations();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
