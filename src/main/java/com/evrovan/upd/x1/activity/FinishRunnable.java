package com.evrovan.upd.x1.activity;

/**
 * 延时关闭通话页面
 */
public class FinishRunnable implements Runnable {
    private final LiveVideoCommunicateActivity activity;

    public FinishRunnable(LiveVideoCommunicateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }
}
