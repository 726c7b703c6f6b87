/*
 * Stand-in for the Umeng push SDK's agent. No Umeng push service is rebuilt: the settings and
 * handlers the app gives have nothing to act on, and registration gets no device token.
 */
package com.umeng.message;

import android.content.Context;

public class PushAgent {
    private static PushAgent instance;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void setDisplayNotificationNumber(int number) {
    }

    public void setMuteDurationSeconds(int seconds) {
    }

    public void setNotificaitonOnForeground(boolean onForeground) {
    }

    public void setResourcePackageName(String packageName) {
    }

    public void setNotificationPlaySound(int playSound) {
    }

    public void setMessageHandler(UmengMessageHandler handler) {
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
    }

    public void register(IUmengRegisterCallback callback) {
    }

    public void onAppStart() {
    }
}
