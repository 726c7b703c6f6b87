package com.evrovan.upd.x1.activity;

import com.tencent.ilivesdk.view.AVRootView;
import com.tencent.ilivesdk.view.AVVideoView;

/**
 * 视频小窗口创建后，为每个窗口注册首帧监听
 */
public class SubCreatedListener implements AVRootView.onSubViewCreatedListener {
    private final LiveVideoCommunicateActivity activity;

    public SubCreatedListener(LiveVideoCommunicateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSubViewCreated() {
        for (int i = 0; i < 10; i++) {
            AVVideoView videoView = activity.avRootView.getViewByIndex(i);
            if (videoView != null) {
                videoView.setRecvFirstFrameListener(activity);
            }
        }
    }
}
