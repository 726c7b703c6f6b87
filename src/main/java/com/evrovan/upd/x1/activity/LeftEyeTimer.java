package com.evrovan.upd.x1.activity;

import android.graphics.drawable.AnimationDrawable;

import com.evrovan.upd.x1.widget.FrameAnimationTimer;

/**
 * Blinks BindPromptActivity's left eye once (its frame animation).
 */
public class LeftEyeTimer extends FrameAnimationTimer {
    public LeftEyeTimer(BindPromptActivity activity, AnimationDrawable drawable) {
        super(drawable);
    }
}
