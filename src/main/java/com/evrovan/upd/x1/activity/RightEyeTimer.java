package com.evrovan.upd.x1.activity;

import android.graphics.drawable.AnimationDrawable;

import com.evrovan.upd.x1.widget.FrameAnimationTimer;

/**
 * Blinks BindPromptActivity's right eye once (its frame animation).
 */
public class RightEyeTimer extends FrameAnimationTimer {
    public RightEyeTimer(BindPromptActivity activity, AnimationDrawable drawable) {
        super(drawable);
    }
}
