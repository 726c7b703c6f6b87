/*
 * Stand-in for the Xiaomi push SDK's client. No Xiaomi push service is rebuilt: registering keeps
 * nothing, and no registration id or message comes from a server.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
    public static void registerPush(Context context, String appId, String appKey) {
    }
}
