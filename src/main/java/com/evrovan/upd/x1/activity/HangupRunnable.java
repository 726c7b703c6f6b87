package com.evrovan.upd.x1.activity;

/**
 * 通话时长到达上限时自动挂断
 */
public class HangupRunnable implements Runnable {
    private final LiveVideoCommunicateActivity activity;

    public HangupRunnable(LiveVideoCommunicateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.endCall2();
    }
}
