/*
 * Forwards common TCP broadcasts to a single listener. For the common action, it takes the
 * TcpCommonBean extra, casts its data to the bean type that matches the sub-type, and passes that
 * bean with the message to listener.callback. The APP refresh action calls listener.refresh.
 * Instances come only from create because the constructor is private, and any other sub-type is
 * ignored.
 */
package com.evrovan.upd.x1.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.evrovan.upd.x1.bean.AppStore;
import com.evrovan.upd.x1.bean.BasePageDataBean;
import com.evrovan.upd.x1.bean.TcpCommonBean;
import com.evrovan.upd.x1.bean.TcpTogglerBean;
import com.evrovan.upd.x1.bean.TcpWifiInfoBean;
import com.evrovan.upd.x1.bean.TcpWifiOprationBean;

public class TcpCommonReceiver extends BroadcastReceiver {
    /**
     * These are the sub-type codes compared against TcpCommonBean.getSubType(); the switch acts on
     * only the Wi-Fi toggler, Wi-Fi operation, Wi-Fi info and app store codes.
     */
    public static final int SUB_TYPE_REFRESH_DEVICE = 0x05;
    public static final int SUB_TYPE_WIFI_TOGGLER = 0x08;
    public static final int SUB_TYPE_WIFI_TIMO_OPRATION = 0x0a;
    public static final int SUB_TYPE_WIFI_TIMO_INFO = 0x0d;
    public static final int SUB_TYPE_STATUS_CHANGE = 0x0e;
    public static final int SUB_TYPE_VIDEO_CALL = 0x1c;
    public static final int SUB_TYPE_CONVERT2VOICE_FROM_VIDEO = 0x1d;
    public static final int SUB_TYPE_APPSTORE_OPERATE = 0x1f;
    public static final int SUB_TYPE_JVIDEO_CALL = 0x22;
    public static final int SUB_TYPE_SHOPPING_POP = 0x33;
    public static final int SUB_TYPE_GENERAL_OPERATE = 0x37;
    public static final int SUB_TYPE_TENCENT_LOCATION = 0x39;

    /**
     * The listener may be null, and every call through it is guarded.
     */
    private TcpCommonReceiverListener listener;

    private TcpCommonReceiver(TcpCommonReceiverListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();


        if (action.equals("com.evrovan.x1.tcp.action.common")) {
            TcpCommonBean bean = (TcpCommonBean) intent.getSerializableExtra("common_bean");
            // A broadcast without the bean is logged and dropped before the sub-type is read.
            if (bean == null) {
                Log.d("TcpCommonReceiver", "tcpCommonBean was null");
                return;
            }
            int subType = bean.getSubType();
            switch (subType) {
                case SUB_TYPE_WIFI_TOGGLER:
                    // Each case casts getData() to one fixed type, so the data must match its
                    // sub-type or the cast throws.
                    TcpTogglerBean togglerBean = (TcpTogglerBean) bean.getData();
                    if (listener != null)
                        listener.callback(togglerBean, bean.getMessage());
                    break;
                case SUB_TYPE_WIFI_TIMO_OPRATION:
                    TcpWifiOprationBean oprationBean = (TcpWifiOprationBean) bean.getData();
                    if (listener != null)
                        listener.callback(oprationBean, bean.getMessage());
                    break;
                case SUB_TYPE_WIFI_TIMO_INFO:
                    TcpWifiInfoBean tcpWifiInfoBean = (TcpWifiInfoBean) bean.getData();
                    if (listener != null)
                        listener.callback(tcpWifiInfoBean, bean.getMessage());
                    break;
                case SUB_TYPE_APPSTORE_OPERATE:
                    AppStore appStore = (AppStore) bean.getData();
                    if (listener != null)
                        listener.callback(appStore, bean.getMessage());
                    break;
            }
        } else if (action.equals("com.evrovan.x1.tcp.action.refresh.APP")) {
            if (listener != null) listener.refresh();
        }
    }


    /**
     * callback is generic over BasePageDataBean, so each of the four bean types is passed in as T
     * with the bean's message, and refresh carries no data.
     */
    public static interface TcpCommonReceiverListener {
        <T extends BasePageDataBean> void callback(T t, TcpCommonBean.Message message);

        void refresh();
    }

    /**
     * This is the only way to build the receiver, and the listener passed in is stored unchanged.
     */
    public static TcpCommonReceiver create(TcpCommonReceiverListener listener) {
        return new TcpCommonReceiver(listener);
    }
}
