package com.evrovan.upd.x1.activity;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 主窗口的手势监听：点击主窗口不交换窗口
 */
public class MainVideoGestureListener extends GestureDetector.SimpleOnGestureListener {
    private final LiveVideoCommunicateActivity activity;

    public MainVideoGestureListener(LiveVideoCommunicateActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return false;
    }
}
