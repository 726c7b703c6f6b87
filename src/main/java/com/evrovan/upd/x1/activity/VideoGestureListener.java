package com.evrovan.upd.x1.activity;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 点击小窗口时与主窗口交换位置
 */
public class VideoGestureListener extends GestureDetector.SimpleOnGestureListener {
    private final LiveVideoCommunicateActivity activity;
    private final int index;

    public VideoGestureListener(LiveVideoCommunicateActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        activity.avRootView.swapVideoView(0, index);
        activity.setupRemoteVideoViews();
        return false;
    }
}
