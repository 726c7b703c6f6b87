package com.evrovan.upd.x1.activity;

/**
 * 在主线程刷新通话时长
 */
public class UpdateTimerRunnable implements Runnable {
    private final LiveVideoCommunicateActivity activity;
    private final String timeStr;

    public UpdateTimerRunnable(LiveVideoCommunicateActivity activity, String timeStr) {
        this.activity = activity;
        this.timeStr = timeStr;
    }

    @Override
    public void run() {
        activity.timerText.setText(timeStr);
    }
}
