/*
 * Loads and deletes per-baby flow records. getFlowList keeps only entries whose type lies in 1 to
 * 24 and converts each kept entry with the inherited gson. When direction is 1 it caches the
 * result through FlowDataManager, then passes the list to the listener. Both requests forward
 * errors that reach onError to the listener's onFailure together with the Throwable.
 */
package com.evrovan.upd.x1.dataManager;

import android.content.Context;

import com.evrovan.upd.x1.bean.DynamicListBean;
import com.evrovan.upd.x1.bean.FlowBean;
import com.evrovan.upd.x1.http.Converter.HttpPresenter;
import com.evrovan.upd.x1.http.utils.subscribers.SubscriberListener;
import com.evrovan.upd.x1.utils.LocalVariable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 流水相关操作
 */

public class FlowHttpManager extends BaseHttpManager {

    /**
     * 获取流水记录
     * baby_id:
     * direction: 方向，为1时保存到本地
     * time:
     * token
     */
    public static void getFlowList(final Context context, final String babyID, long time, final int direction, final HttpListener listener) {
        final LocalVariable localVariable = LocalVariable.getInstance();
        HashMap<String, String> options = new HashMap<>();
        options.put("baby_id", babyID);
        options.put("direction", direction + "");
        options.put("time", time + "");
        options.put("token", localVariable.getToken());
        HttpPresenter.getInstance().dynamicList(options, new SubscriberListener<DynamicListBean>() {
            @Override
            public void onNext(DynamicListBean data) {
                super.onNext(data);
                List<FlowBean<?>> feeds = data.dynamics;
                for (Iterator<FlowBean<?>> iterator = feeds.iterator(); iterator.hasNext(); ) {
                    FlowBean<?> feed = iterator.next();
                    // Type 0 or 25 is dropped and 24 is kept; removal goes through the iterator,
                    // which avoids ConcurrentModificationException and changes data.dynamics in
                    // place.
                    if (!(feed.type > 0 && feed.type <= 24)) {
                        iterator.remove();
                        continue;
                    }
                    // Dropped entries are never converted, so convert only sees supported types.
                    feed.convert(gson);
                }
                //direction为1时保存到本地
                if (direction == 1) {
                    // Saved before the listener runs, with the filtered and converted list, under
                    // the same babyID string.
                    FlowDataManager.saveTimeLineData(context, babyID, feeds);
                }
                if (listener != null) {
                    listener.onSuccess(feeds);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (listener != null) {
                    listener.onFailure(e);
                }
            }
        });
    }

    /**
     * 删除流水数据
     * baby_id:
     * id: 流水ID
     * token
     */
    public static void delFlowList(final Context context, final String babyID, String id, final HttpListener listener) {
        final LocalVariable localVariable = LocalVariable.getInstance();
        HashMap<String, String> options = new HashMap<>();
        options.put("baby_id", babyID);
        // Appending "" to a String leaves it unchanged, except that a null id becomes the text
        // "null".
        options.put("id", id + "");
        options.put("token", localVariable.getToken());
        HttpPresenter.getInstance().dynamicDel(options, new SubscriberListener<Object>() {
            @Override
            public void onNext(Object data) {
                super.onNext(data);
                if (listener != null) {
                    // No payload is passed; the call alone signals success.
                    listener.onSuccess();
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (listener != null) {
                    listener.onFailure(e);
                }
            }
        });
    }
}
