package com.evrovan.upd.x1.activity;

import android.os.Handler;
import android.os.Message;

/**
 * 刷新播放状态
 */
class LocalTrackHandler extends Handler {
    private final TrackLocalActivity activity;

    LocalTrackHandler(TrackLocalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (activity.musicService != null) {
            activity.updatePlayState();
        }
        if (activity.adapter != null) {
            activity.adapter.notifyDataSetChanged();
        }
    }
}
