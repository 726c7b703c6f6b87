/*
 * Pairs a device token with the push service type that issued it. Both values are set in the
 * constructor and only read afterwards.
 */
package com.evrovan.teemo.push;

import com.evrovan.teemo.pushlibrary.PushActionManager;

public class PushTokenBean {

    //推送服务来源
    private PushActionManager.PushType pushType;

    private String deviceToken;

    public PushTokenBean(PushActionManager.PushType pushType, String deviceToken) {
        this.pushType = pushType;
        this.deviceToken = deviceToken;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public PushActionManager.PushType getPushType() {
        return pushType;
    }
}
