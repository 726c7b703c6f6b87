package com.evrovan.upd.x1.activity;

/**
 * Moves BindPromptActivity's eyes (the eye animation) once the hand has waved.
 */
public class EyeAnimationRunnable implements Runnable {
    private final BindPromptActivity activity;

    public EyeAnimationRunnable(BindPromptActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.active) {
            activity.leftEye.startAnimation(activity.eyeAnimation);
            activity.rightEye.startAnimation(activity.eyeAnimation);
        }
    }
}
