/*
 * Stand-in for the vivo push SDK's client. No vivo push service is rebuilt: push is supported only
 * where the vivo push service app is installed, turning push on without it reports failure
 * (state 101), and no registration id comes from a server.
 */
package com.vivo.push;

import android.content.Context;
import android.content.pm.PackageManager;

public class PushClient {
    private static final String PUSH_SERVICE_PACKAGE = "com.vivo.pushservice";
    private static PushClient instance;

    private final Context mContext;

    private PushClient(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized PushClient getInstance(Context context) {
        if (instance == null) {
            instance = new PushClient(context);
        }
        return instance;
    }

    public boolean isSupport() {
        try {
            mContext.getPackageManager().getPackageInfo(PUSH_SERVICE_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void initialize() {
    }

    public void turnOnPush(IPushActionListener listener) {
        if (listener != null) {
            listener.onStateChanged(isSupport() ? 0 : 101);
        }
    }

    public String getRegId() {
        return null;
    }
}
