package com.evrovan.upd.x1.activity;

/**
 * 通话即将到达5分钟上限时显示提示
 */
public class ShowMaxTipRunnable implements Runnable {
    private final LiveVideoCommunicateActivity activity;

    public ShowMaxTipRunnable(LiveVideoCommunicateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.showTip("通话时长即将达到5分钟上限，将自动挂断");
    }
}
