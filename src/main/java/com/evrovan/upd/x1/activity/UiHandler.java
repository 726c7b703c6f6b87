package com.evrovan.upd.x1.activity;

import android.os.Handler;
import android.os.Looper;

/**
 * 通话页面的主线程 Handler，用于延时任务
 */
public class UiHandler extends Handler {
    private final LiveVideoCommunicateActivity activity;

    public UiHandler(LiveVideoCommunicateActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }
}
