package com.evrovan.upd.x1.activity;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Once the target view is laid out, shows EverydayStoryActivity's guide 31 pointing at it, one
 * time.
 */
public class ViewLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final EverydayStoryActivity activity;
    private final View targetView;

    public ViewLayoutListener(EverydayStoryActivity activity, View targetView) {
        this.activity = activity;
        this.targetView = targetView;
    }

    @Override
    public void onGlobalLayout() {
        targetView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        activity.showGuide(31, targetView);
    }
}
