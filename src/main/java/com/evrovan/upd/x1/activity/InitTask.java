package com.evrovan.upd.x1.activity;

import android.graphics.Bitmap;

/**
 * 后台加载对方头像，作为语音通话时的背景图
 */
public class InitTask implements Runnable {
    private final LiveVideoCommunicateActivity activity;

    public InitTask(LiveVideoCommunicateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.headImageUrl == null || activity.headImageUrl.isEmpty()) {
            return;
        }
        final Bitmap bitmap = activity.imageLoader.loadImageSync(activity.headImageUrl);
        if (bitmap == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.coverBitmap = bitmap;
                activity.placeholderView.setImageBitmap(bitmap);
            }
        });
    }
}
