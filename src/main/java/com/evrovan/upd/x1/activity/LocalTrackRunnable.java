package com.evrovan.upd.x1.activity;

import android.text.TextUtils;

/**
 * 后台加载专辑背景图
 */
class LocalTrackRunnable implements Runnable {
    private final TrackLocalActivity activity;

    LocalTrackRunnable(TrackLocalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.album != null && !TextUtils.isEmpty(activity.album.bg_image_m_url)) {
            activity.bitmap = activity.imageLoader.loadImageSync(activity.album.bg_image_m_url);
        }
    }
}
