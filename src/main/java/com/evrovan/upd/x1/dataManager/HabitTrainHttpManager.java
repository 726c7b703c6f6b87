/*
 * Reads and writes a baby's habit-training reminder settings. getHabitTrainSet fetches the
 * settings and passes them on after storing their JSON form. setHabitRemind turns a list of
 * RemindSet entries into the setting JSON string through getParams and getPostJson, then sends it
 * with the baby id, habit type and token. API errors are shown as a short toast before the
 * listener hears of them.
 */
package com.evrovan.upd.x1.dataManager;

import android.content.Context;
import android.text.TextUtils;

import com.evrovan.upd.x1.bean.HabitSetBean;
import com.evrovan.upd.x1.http.ApiException;
import com.evrovan.upd.x1.http.Converter.HttpPresenter;
import com.evrovan.upd.x1.http.utils.subscribers.SubscriberListener;
import com.evrovan.upd.x1.utils.JsonUtils;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.Utils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 习惯培养相关操作
 */

public class HabitTrainHttpManager extends BaseHttpManager {

    /**
     * 获取习惯培养设置
     * token:
     * baby_id:
     */
    public static void getHabitTrainSet(final String babyId, final HttpListener listener) {
        HashMap<String, String> options = new HashMap<>();
        options.put("token", lv.getToken());
        options.put("baby_id", babyId);
        // On success the settings are cached as JSON under babyId and handed to the listener.
        HttpPresenter.getInstance().habitget(options, new SubscriberListener<HabitSetBean>() {
            @Override
            public void onNext(HabitSetBean data) {
                super.onNext(data);
                lv.saveHabitTrainSet(babyId, JsonUtils.toJson(data));
                if (listener != null) {
                    listener.onSuccess(data);
                }
            }

            @Override
            public void onApiException(ApiException e) {
                super.onApiException(e);
                // The toast is shown even for an empty message, and the listener then gets the
                // argument-free onFailure.
                ToastUtil.showShort(e.getMsg());
                if (listener != null) {
                    listener.onFailure();
                }
            }
        });
    }

    /**
     * 习惯培养设置
     *
     * @param list      习惯设置列表
     * @param babyId    宝宝ID
     * @param habitType 习惯类型
     */
    public static void setHabitRemind(Context context, List<HabitSetBean.RemindSet> list,
                                      String babyId, String habitType,
                                      final HttpListener listener) {
        // Parameters are built before any request, so a RuntimeException from getPostJson means
        // habitset is never called.
        HashMap map = getParams(list, babyId, habitType);
        Utils.setLog("send habit params===" + map.toString());
        HttpPresenter.getInstance().habitset(map, new SubscriberListener<Object>() {
            @Override
            public void onNext(Object data) {
                super.onNext(data);
                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            public void onApiException(ApiException e) {
                super.onApiException(e);
                String msg = e.getMsg();
                // With an empty message neither a toast nor a listener callback happens, so the
                // caller gets no result.
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtil.showShort(msg);
                    if (listener != null) {
                        listener.onFailure(msg);
                    }
                }
            }
        });
    }

    public static HashMap getParams(List<HabitSetBean.RemindSet> list,
                                    String babyId, String habitType) {
        JSONArray setting = new JSONArray();
        HashMap params = new HashMap();
        // A null or empty list still sends setting, as "[]", so that key is always present.
        if (list != null && list.size() > 0) {
            setting = getPostJson(list);
        }
        params.put("baby_id", babyId);
        params.put("setting", setting.toString());
        params.put("type", habitType);
        params.put("token", LocalVariable.getInstance().getToken());
        return params;
    }

    /**
     * 组装json数组
     */
    public static JSONArray getPostJson(List<HabitSetBean.RemindSet> list) {
        // The list must be non-null; getParams only calls this with a non-empty list. Example: one
        // reminder gives
        // [{"time":...,"date":...,"days":...,"ring":...,"repeat":...,"state":...,"user_close":...}],
        // and org.json leaves out any field whose value is null.
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < list.size(); i++) {
            HabitSetBean.RemindSet remindSet = list.get(i);
            JSONObject json = new JSONObject();
            try {
                json.put("time", remindSet.time);
                json.put("date", remindSet.date);
                json.put("days", remindSet.days);                       //设置重复状态参数
                json.put("ring", remindSet.ring);
                json.put("repeat", remindSet.repeat);
                json.put("state", remindSet.state);
                json.put("user_close", remindSet.user_close);
                // Index i matches the list position, so reminders keep their order.
                jsonArray.put(i, json);
            } catch (JSONException e) {
                // A JSONException, for example from a non-finite number, surfaces unchecked to the
                // caller.
                throw new RuntimeException(e);
            }
        }
        return jsonArray;
    }
}
