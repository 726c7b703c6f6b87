package com.evrovan.upd.x1.dataManager;

import com.evrovan.upd.x1.bean.BillBean;
import com.evrovan.upd.x1.http.ApiException;
import com.evrovan.upd.x1.http.Converter.HttpPresenter;
import com.evrovan.upd.x1.http.utils.subscribers.SubscriberListener;

import java.util.HashMap;

/**
 * Asks the watch (baby_id) to query its charge or data flow (type), or to send a custom query
 * (content). On success the listener gets the BillBean; on failure the server's message.
 */
public class QueryChargeHttpManager extends BaseHttpManager {

    public static void queryCharge(String baby_id, int type, String content, final HttpListener listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", lv.getToken());
        params.put("user_id", baby_id);
        params.put("type", type + "");
        if (content != null) {
            params.put("content", content);
        }
        HttpPresenter.getInstance().bill(params, new SubscriberListener<BillBean>() {
            @Override
            public void onNext(BillBean bean) {
                super.onNext(bean);
                if (listener != null) {
                    listener.onSuccess(bean);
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
