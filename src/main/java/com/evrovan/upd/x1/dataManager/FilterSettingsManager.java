package com.evrovan.upd.x1.dataManager;

/**
 * 手表的SOS开关和看看消息推送开关；请求由OtherFunctionHttpManager发出
 */
public class FilterSettingsManager extends BaseHttpManager {

    /**
     * 成功时listener收到sos_switch(1开，0关)
     */
    public static void loadSosControl(HttpListener listener) {
        OtherFunctionHttpManager.getSosInfo(listener);
    }

    public static void setSosControl(int switchStatus, HttpListener listener) {
        OtherFunctionHttpManager.SOSControl(switchStatus, listener);
    }

    public static void setPushControl(int newsPush, HttpListener listener) {
        OtherFunctionHttpManager.newsPushControl(newsPush, listener);
    }
}
