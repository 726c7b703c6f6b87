package com.evrovan.upd.x1.activity;

import com.tencent.callsdk.ILVCallManager;

/**
 * 对方请求转语音后，3秒后关闭本地摄像头
 */
public class SwitchToAudioNoCameraRunnable implements Runnable {
    private final LiveVideoCommunicateActivity activity;

    public SwitchToAudioNoCameraRunnable(LiveVideoCommunicateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ILVCallManager.getInstance().enableCamera(ILVCallManager.getInstance().getCurCameraId(), false);
    }
}
