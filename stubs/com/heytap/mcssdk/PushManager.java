/*
 * Stand-in for the OPPO (heytap) push SDK's manager. No OPPO push service is rebuilt: push is
 * supported only where the heytap/coloros push service app is installed; registering without it
 * reports failure to the callback, and no registration id comes from a server.
 */
package com.heytap.mcssdk;

import android.content.Context;
import android.content.pm.PackageManager;

import com.heytap.mcssdk.callback.PushCallback;

public class PushManager {
    private static final String[] PUSH_SERVICE_PACKAGES = {"com.heytap.mcs", "com.coloros.mcs"};
    private static final PushManager instance = new PushManager();

    private Context mContext;
    private PushCallback mPushCallback;

    public static PushManager getInstance() {
        return instance;
    }

    public static boolean isSupportPush(Context context) {
        for (String pkg : PUSH_SERVICE_PACKAGES) {
            try {
                context.getPackageManager().getPackageInfo(pkg, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                // try the next package
            }
        }
        return false;
    }

    public void register(Context context, String appKey, String appSecret, PushCallback callback) {
        mContext = context;
        mPushCallback = callback;
        getRegister();
    }

    public void getRegister() {
        if (mPushCallback != null && mContext != null && !isSupportPush(mContext)) {
            mPushCallback.onRegister(-2, "push service not available");
        }
    }
}
