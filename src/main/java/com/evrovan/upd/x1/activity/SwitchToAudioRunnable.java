package com.evrovan.upd.x1.activity;

import com.tencent.callsdk.ILVCallManager;

/**
 * 切换为语音通话3秒后关闭本地摄像头
 */
public class SwitchToAudioRunnable implements Runnable {
    private final LiveVideoCommunicateActivity activity;

    public SwitchToAudioRunnable(LiveVideoCommunicateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ILVCallManager.getInstance().enableCamera(ILVCallManager.getInstance().getCurCameraId(), false);
    }
}
