package com.evrovan.upd.x1.dataManager;

import android.content.Context;
import android.content.IntentFilter;

import com.evrovan.upd.x1.bean.UserInfo;
import com.evrovan.upd.x1.http.entity.HttpData;
import com.evrovan.upd.x1.utils.ToastUtil;

/**
 * 电话监听：请求服务器让手表回拨本机，手表开始呼叫时(tcp的monitor消息)通知界面
 */
public class PhoneMonitorManager {

    public static final String ACTION_MONITOR = "com.evrovan.x1.tcp.action.monitor";

    private UserInfo.Member member;
    private PhoneMonitorListener listener;
    private boolean monitoring;

    public static PhoneMonitorManager newInstance() {
        return new PhoneMonitorManager();
    }

    public void init(Context context, UserInfo.Member member) {
        this.member = member;
    }

    public void phoneMonitorlisten(PhoneMonitorListener listener) {
        this.listener = listener;
    }

    public void addMonitorAction(IntentFilter filter) {
        filter.addAction(ACTION_MONITOR);
    }

    public void startMonitor() {
        if (member == null) {
            return;
        }
        monitoring = true;
        if (listener != null) {
            listener.onStart();
        }
        OtherFunctionHttpManager.phoneMonitor(member.user_id, new HttpListener() {
            @Override
            public void onSuccess(Object... result) {
                HttpData httpData = (HttpData) result[0];
                if (httpData != null && httpData.getCode() != 200) {
                    ToastUtil.showShort(httpData.getMessage());
                    stopMonitor();
                }
            }

            @Override
            public void onFailure(Object... result) {
                stopMonitor();
            }
        });
    }

    /**
     * 手表已开始回拨
     */
    public void receiveMonitorTcp() {
        if (monitoring) {
            monitoring = false;
            if (listener != null) {
                listener.onProgress();
            }
        }
    }

    public void stopMonitor() {
        monitoring = false;
        if (listener != null) {
            listener.onStop();
        }
    }

    public interface PhoneMonitorListener {
        void onStart();

        void onProgress();

        void onStop();
    }
}
