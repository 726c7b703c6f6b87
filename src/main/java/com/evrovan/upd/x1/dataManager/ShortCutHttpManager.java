/*
 * Loads and saves a user's shortcut phrases through HttpPresenter and keeps a per-user copy in
 * LocalVariable. getShortCutList can answer twice: first from the local copy if there is one, then
 * with the server list, which also replaces the local copy. setShortCutList sends the whole list
 * as one JSON array string and reports success only on response code 200.
 */
package com.evrovan.upd.x1.dataManager;

import com.evrovan.upd.x1.bean.ShortcutPhrase;
import com.evrovan.upd.x1.http.ApiException;
import com.evrovan.upd.x1.http.Converter.HttpPresenter;
import com.evrovan.upd.x1.http.entity.HttpData;
import com.evrovan.upd.x1.http.utils.subscribers.SubscriberListener;
import com.evrovan.upd.x1.utils.StringUtils;
import com.evrovan.upd.x1.utils.ToastUtil;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class ShortCutHttpManager extends BaseHttpManager {

    private static final String TAG = "ShortCutHttpManager";

    /**
     * When the listener is called twice, the second call carries the server list. A null server
     * list leaves both the cache and the listener untouched.
     */
    public void getShortCutList(String user_id, HttpListener listener) {
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", user_id);
        map.put("token", lv.getToken());

        List<String> local = lv.getShortCuts(user_id);

        if (listener != null && local != null) {
            listener.onSuccess(local);
        }

        HttpPresenter.getInstance().getShortcutPhrase(map, new SubscriberListener<ShortcutPhrase>() {

            @Override
            public void onNext(ShortcutPhrase entity) {
                super.onNext(entity);
                if (entity.shortcut_phrase != null) {
                    // The phrases are re-wrapped in a JSONArray because lv.saveShortCuts takes
                    // that type.
                    JSONArray jsonArray = new JSONArray();
                    for (String string : entity.shortcut_phrase) {
                        jsonArray.put(string);
                    }
                    // 保存到本地
                    lv.saveShortCuts(user_id, jsonArray);
                    if (listener != null) {
                        listener.onSuccess(entity.shortcut_phrase);
                    }
                }

            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (listener != null) {
                    // Failure here passes the string code "-1", while setShortCutList passes the
                    // int -1.
                    listener.onFailure("-1", e.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * shortcut_phrase must be non-null because it is iterated directly; an empty list is sent as
     * "[]".
     */
    public void setShortCutList(final String user_id, List<String> shortcut_phrase, final HttpListener listener) {
        HashMap<String, String> map = new HashMap<>();
        JSONArray jsonArray = new JSONArray();
        for (String temp : shortcut_phrase) {
            jsonArray.put(temp);
        }
        map.put("shortcut_phrase", jsonArray.toString());
        map.put("user_id", user_id);
        map.put("token", lv.getToken());

        HttpPresenter.getInstance().setShortcutPhrase(map, new SubscriberListener<HttpData>() {
            @Override
            public void onNext(HttpData entity) {
                super.onNext(entity);
                if (entity.getCode() == 200) {
                    if (listener != null) {
                        listener.onSuccess();
                    }
                } else {
                    // A non-200 code with a blank message calls neither callback.
                    if (StringUtils.isNotBlank(entity.getMessage())) {
                        if (listener != null) {
                            listener.onFailure(entity.getCode(), entity.getMessage());
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (listener != null) {
                    listener.onFailure(-1, e.getLocalizedMessage());
                }
            }

            // API exceptions only show a toast with their message; the listener is not notified on
            // this path.
            @Override
            public void onApiException(ApiException e) {
                super.onApiException(e);
                ToastUtil.showShort(e.getMsg());
            }
        });
    }


}
