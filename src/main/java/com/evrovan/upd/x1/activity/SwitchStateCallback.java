package com.evrovan.upd.x1.activity;

import android.content.Context;

import com.evrovan.upd.x1.bean.SceneBean;
import com.evrovan.upd.x1.http.ResponseHandler;

/**
 * The watch's scene (class time) setting (scene/get.do): TimoDataActivity keeps it for the scene
 * screen and shows whether it is on.
 */
public class SwitchStateCallback extends ResponseHandler<SceneBean> {
    private final TimoDataActivity activity;

    public SwitchStateCallback(TimoDataActivity activity, Context context, String url, boolean isUseCache) {
        super(context, url, isUseCache);
        this.activity = activity;
    }

    @Override
    protected void onApiSuccess(SceneBean response) {
        activity.sceneState = response.getScenestate();
        activity.sceneStart = response.getScenestart();
        activity.sceneEnd = response.getSceneend();
        activity.sceneStart2 = response.getScenestart2();
        activity.sceneEnd2 = response.getSceneend2();
        activity.sceneDays = response.getScenedays();
        activity.watchMode = response.getWatch_mode();
        activity.sceneButton.setText(activity.sceneState == 1 ? "开启" : "关闭");
    }
}
