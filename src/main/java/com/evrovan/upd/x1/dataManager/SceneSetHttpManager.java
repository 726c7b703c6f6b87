package com.evrovan.upd.x1.dataManager;

import android.content.Context;

import com.evrovan.upd.x1.bean.SceneBean;
import com.evrovan.upd.x1.http.ApiException;
import com.evrovan.upd.x1.http.Converter.HttpPresenter;
import com.evrovan.upd.x1.http.entity.HttpData;
import com.evrovan.upd.x1.http.utils.subscribers.SubscriberListener;
import com.evrovan.upd.x1.utils.JsonUtils;

import java.util.HashMap;

/**
 * 课堂模式：读取、设置，并缓存在本地
 */
public class SceneSetHttpManager extends BaseHttpManager {

    /**
     * 本地缓存的课堂模式，没有时为默认设置
     */
    public static SceneBean getCacheScene(String userid) {
        SceneBean bean = JsonUtils.fromJson(lv.getScene(userid), SceneBean.class);
        return bean == null ? new SceneBean() : bean;
    }

    public static void getScene(final String userid, final HttpListener listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", lv.getToken());
        params.put("user_id", userid);
        HttpPresenter.getInstance().getScene(params, new SubscriberListener<SceneBean>() {
            @Override
            public void onNext(SceneBean bean) {
                super.onNext(bean);
                if (bean != null) {
                    lv.saveScene(userid, bean);
                    listener.onSuccess(bean);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                listener.onFailure(e);
            }
        });
    }

    /**
     * 旧版：一个时间段，btnflag为开关
     */
    public static void sceneControl(String userid, SceneBean bean, boolean btnflag, HttpListener listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", lv.getToken());
        params.put("user_id", userid);
        params.put("state", btnflag ? "1" : "0");
        params.put("start", bean.getScenestart() + "");
        params.put("end", bean.getSceneend() + "");
        params.put("start2", bean.getScenestart2() + "");
        params.put("end2", bean.getSceneend2() + "");
        params.put("days", bean.getScenedays());
        params.put("watch_mode", bean.getWatch_mode() + "");
        control(params, listener);
    }

    /**
     * 新版：多个时间段(setting)
     */
    public static void sceneControlNewVersion(Context context, String userid, SceneBean bean, HttpListener listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", lv.getToken());
        params.put("user_id", userid);
        params.put("setting", JsonUtils.toJson(bean.setting));
        params.put("holidays_exclude", bean.getHolidays_exclude() + "");
        control(params, listener);
    }

    /**
     * 失败时listener收到(错误码, 信息)
     */
    private static void control(HashMap<String, String> params, final HttpListener listener) {
        HttpPresenter.getInstance().sceneControl(params, new SubscriberListener<HttpData>() {
            @Override
            public void onNext(HttpData httpData) {
                super.onNext(httpData);
                if (httpData != null && httpData.getCode() == 200) {
                    listener.onSuccess(httpData);
                } else if (httpData != null) {
                    listener.onFailure(httpData.getCode(), httpData.getMessage());
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (e instanceof ApiException) {
                    listener.onFailure(((ApiException) e).getCode(), ((ApiException) e).getMsg());
                } else {
                    listener.onFailure(e);
                }
            }
        });
    }
}
