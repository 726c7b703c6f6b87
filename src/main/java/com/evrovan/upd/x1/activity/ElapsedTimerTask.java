package com.evrovan.upd.x1.activity;

import java.util.TimerTask;

/**
 * 每秒一次：刷新通话时长，检查通话时长上限和离线来电超时
 */
public class ElapsedTimerTask extends TimerTask {
    private final LiveVideoCommunicateActivity activity;

    public ElapsedTimerTask(LiveVideoCommunicateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.updateTimerText();
        activity.checkCallDuration();
        activity.checkOfflineCallTimeout();
    }
}
