/*
 * Static wrappers around HttpPresenter requests for location mode, a remote photo instruction,
 * dubbing data and a logout URL. Each builds a HashMap of string parameters that includes the
 * token from the inherited lv, subscribes with a SubscriberListener, and reports through an
 * optional HttpListener: onSuccess with the result or an empty string, onFailure with a message.
 * Location-mode and dubbing responses are also saved through SaveOrReadUtil with the inherited
 * context before the listener runs. Every listener call is null-checked, so a null listener sends
 * the request with no callback.
 */
package com.evrovan.upd.x1.dataManager;

import com.evrovan.upd.x1.PositionModeBean;
import com.evrovan.upd.x1.bean.InterestingDubbingBean;
import com.evrovan.upd.x1.bean.SogouLogoutBean;
import com.evrovan.upd.x1.http.ApiException;
import com.evrovan.upd.x1.http.Converter.HttpPresenter;
import com.evrovan.upd.x1.http.entity.HttpData;
import com.evrovan.upd.x1.http.utils.subscribers.SubscriberListener;
import com.evrovan.upd.x1.utils.SaveOrReadUtil;
import com.evrovan.upd.x1.utils.StringUtils;

import java.util.HashMap;

public class HomeMoreHttpManager extends BaseHttpManager {

    /**获取定位模式*/
    public static void getPosMode(final String user_id, final HttpListener listener){

        HashMap<String, String> pos = new HashMap<>();
        pos.put("user_id", user_id);
        pos.put("token", lv.getToken());
        HttpPresenter.getInstance().getGeoConfig(pos, new SubscriberListener<PositionModeBean>() {
            @Override
            public void onNext(PositionModeBean bean) {
                super.onNext(bean);
                // Saving happens before onSuccess, so the listener can already read the stored
                // mode.
                SaveOrReadUtil.savePositionMode(context, bean);
                if (listener != null) {
                    listener.onSuccess(bean);
                }
            }
            @Override
            public void onApiException(ApiException e) {
                super.onApiException(e);
                if (listener != null) {
                    // Failures report only ApiException.getMsg(), not the exception itself.
                    listener.onFailure(e.getMsg());
                }
            }
        });
    }

    public static void setPoiMode(final String user_id, final int mode, final HttpListener listener){

        HashMap<String, String> pos = new HashMap<>();
        // The mode is sent as a decimal string.
        pos.put("mode", mode + "");
        pos.put("token", lv.getToken());
        pos.put("user_id", user_id);
        HttpPresenter.getInstance().setGeoConfig(pos, new SubscriberListener<HttpData>() {
            @Override
            public void onNext(HttpData data) {
                super.onNext(data);
                // Receiving a response is not enough: only code 200 counts as success; any other
                // code goes to onFailure with the server message, or "" when that message is
                // blank.
                if (data.getCode() == 200) {
                    if (listener != null) {
                        listener.onSuccess("");
                    }
                } else {
                    String message = "";
                    if (StringUtils.isNotBlank(data.getMessage())) {
                        message = data.getMessage();
                    }
                    if (listener != null) {
                        listener.onFailure(message);
                    }
                }
            }
            @Override
            public void onApiException(ApiException e) {
                super.onApiException(e);
                if (listener != null) {
                    listener.onFailure(e.getMsg());
                }
            }
        });
    }

    public static void remotePhoto(final String user_id, final int type, final HttpListener listener){
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", user_id);
        params.put("token", lv.getToken());
        params.put("type", type + "");
        // The response body is ignored, and any onNext counts as success; type is sent as a
        // decimal string.
        HttpPresenter.getInstance().instructionSend(params, new SubscriberListener<Object>() {
            @Override
            public void onNext(Object o){
                super.onNext(o);
                if(listener != null){
                    listener.onSuccess("");
                }
            }

            @Override
            public void onApiException(ApiException e) {
                super.onApiException(e);
                if(listener != null){
                    listener.onFailure(e.getMsg());
                }
            }
        });
    }

    /**获取趣味配音数据*/
    public static void getInterestingDubbing(final String user_id, final HttpListener listener){
        HashMap<String, String> params = new HashMap<>();
        // The user id is sent under the key baby_id.
        params.put("baby_id", user_id);
        params.put("token", lv.getToken());
        HttpPresenter.getInstance().dubbing(params, new SubscriberListener<InterestingDubbingBean>() {
            @Override
            public void onNext(InterestingDubbingBean bean) {
                super.onNext(bean);
                // The data is cached per user_id before the listener runs.
                SaveOrReadUtil.saveInterestingDubbing(context, bean, user_id);
                if(listener != null){
                    listener.onSuccess(bean);
                }
            }

            @Override
            public void onApiException(ApiException e) {
                super.onApiException(e);
                if(listener != null){
                    listener.onFailure(e.getMsg());
                }
            }
        });
    }

    public static void sogouLogout(final HttpListener listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", lv.getToken());
        HttpPresenter.getInstance().sogouLogout(params, new SubscriberListener<SogouLogoutBean>() {
            @Override
            public void onComplete() {
                // Completion only calls super; the listener gets no callback here.
                super.onComplete();
            }

            @Override
            public void onNext(SogouLogoutBean sogouLogoutBean) {
                super.onNext(sogouLogoutBean);
                if (listener != null) {
                    // Only the url field of the response reaches onSuccess.
                    listener.onSuccess(sogouLogoutBean.url);
                }
            }

            @Override
            public void onApiException(ApiException e) {
                super.onApiException(e);
                if (listener != null) {
                    listener.onFailure(e.getMsg());
                }
            }
        });
    }
}
