package com.evrovan.upd.x1.activity;

import android.view.View;

import com.evrovan.upd.x1.imagezoom.ImageZoomListener;

/**
 * The labels are placed on the unzoomed picture, so they are hidden while it is zoomed in.
 */
class AddTagZoomListener implements ImageZoomListener {

    private final AddTagActivity activity;

    AddTagZoomListener(AddTagActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onZoomChanged(float scale) {
        activity.tagLayout.setVisibility(scale > 1.0f ? View.INVISIBLE : View.VISIBLE);
    }
}
