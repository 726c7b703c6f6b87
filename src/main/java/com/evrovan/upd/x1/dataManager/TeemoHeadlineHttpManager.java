/*
 * Fetches a child's headline settings and top headline columns through HttpPresenter, keyed by the
 * baby id and the stored token. queryTeemoHeadLineInfo stores headline_switch and
 * headline_data_lane per baby id in LocalVariable before signalling success with no arguments.
 * getHeadlineTop5 hands the reply's colums straight to the listener. In both, a network error
 * calls the no-argument onFailure, while these onApiException overrides only show the message as a
 * toast.
 */
package com.evrovan.upd.x1.dataManager;

import com.evrovan.upd.x1.bean.HeadInfoBean;
import com.evrovan.upd.x1.bean.HeadLinesBean;
import com.evrovan.upd.x1.http.ApiException;
import com.evrovan.upd.x1.http.Converter.HttpPresenter;
import com.evrovan.upd.x1.http.utils.subscribers.SubscriberListener;
import com.evrovan.upd.x1.utils.ToastUtil;

import java.util.HashMap;

public class TeemoHeadlineHttpManager extends BaseHttpManager {

    public static void queryTeemoHeadLineInfo(final String babyId, final HttpListener listener) {
        HashMap<String, String> map = new HashMap<>();
        map.put("token", lv.getToken());
        map.put("user_id", babyId);
        HttpPresenter.getInstance().headlineInfo(map, new SubscriberListener<HeadInfoBean>() {
            @Override
            public void onNext(HeadInfoBean o) {
                super.onNext(o);

                //保存头条开关状态
                lv.setTeemoHeadLineOpen(babyId, o.headline_switch);

                //保存头条数据流量开关
                lv.setTeemoHeadLineDownloadDataLane(babyId,o.headline_data_lane);

                // The flags are saved before onSuccess, so a listener can read them from
                // LocalVariable at once.
                if (listener != null) {
                    listener.onSuccess();
                }

            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);

                if (listener != null) {
                    listener.onFailure();
                }

            }

            @Override
            public void onApiException(ApiException e) {
                super.onApiException(e);
                ToastUtil.showShort(e.getMsg());

            }
        });
    }

    public static void getHeadlineTop5(final String babyId, final HttpListener listener) {
        HashMap<String, String> map = new HashMap<>();
        map.put("token", lv.getToken());
        map.put("user_id", babyId);
        HttpPresenter.getInstance().headlineTop(map, new SubscriberListener<HeadLinesBean>() {
            @Override
            public void onNext(HeadLinesBean o) {
                super.onNext(o);
                if (listener != null) {
                    listener.onSuccess(o.colums);
                }

            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (listener != null) {
                    listener.onFailure();
                }
            }

            @Override
            public void onApiException(ApiException e) {
                super.onApiException(e);
                ToastUtil.showShort(e.getMsg());

            }

        });
    }

}
