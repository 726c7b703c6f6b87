/*
 * Wraps a push client for one channel: init starts it with a fixed id, and active and inActive
 * forward to the same client. The device token is kept under the key device_token in a private
 * SharedPreferences file of its own. isInit reports true only when that stored token is non-blank,
 * so it depends on saveDeviceToken having been called with a real token. The three private
 * broadcast builders send intents limited to the app's own package, each tagged with from=sogou.
 */
package com.evrovan.teemo.push.sogou;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.evrovan.teemo.push.PushLogUtils;
import com.evrovan.teemo.push.StringUtils;
import com.evrovan.udp.push.PushManager;

public class SogouPushHelper {

    private static final String TAG = SogouPushHelper.class.getSimpleName();

    /**
     * A file name separate from the other channel helpers, so each channel's token is stored and
     * cleared independently.
     */
    private static final String SP_NAME = "com.evrovan.push.sp";

    public static void init(Context context){
        PushLogUtils.i(TAG + "_PUSH", "Sogou push初始化|" + "init");
        PushManager.initialize(context, "10001");
    }

    public static boolean isInit(Context context){
        String deviceToken = getDeviceToken(context);
        return StringUtils.isNotBlank(deviceToken);
    }

    public static String getDeviceToken(Context context){
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sp.getString("device_token", "");
    }

    public static void saveDeviceToken(Context context, String deviceToken){
        SharedPreferences.Editor sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit();
        sp.putString("device_token", deviceToken);
        sp.commit();
    }
    /**
     * Putting null for a key in a SharedPreferences editor removes it, so getDeviceToken then
     * falls back to "" and isInit returns false.
     */
    public static void cleanDeviceToken(Context context){
        SharedPreferences.Editor sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit();
        sp.putString("device_token", null);
        sp.commit();
    }

    public static void active(Context context){
         PushManager.active(context);
    }
    public static void inActive(Context context){
        PushManager.inActive(context);
    }

    private static void sendBroadcastDeviceToken(Context ctx, String token){
        Intent intent = new Intent();
        // Setting the package keeps the broadcast inside this app rather than reaching any
        // receiver that matches the action.
        intent.setPackage(ctx.getPackageName());
        intent.setAction("sogou.timo.push.device_token");
        intent.putExtra("from", "sogou");
        intent.putExtra("device_token", token);
        ctx.sendBroadcast(intent);
    }

    private static void sendBroadcastMessageReceive(Context ctx, String msgId, String msg){
        Intent intent = new Intent();
        intent.setPackage(ctx.getPackageName());
        intent.setAction("sogou.timo.push.message.receive");
        intent.putExtra("from", "sogou");
        intent.putExtra("msg_id", msgId);
        intent.putExtra("msg", msg);
        ctx.sendBroadcast(intent);
    }

    private static void sendBroadcastMessageClick(Context ctx,String msgId, String message){
        Intent intent = new Intent();
        intent.setPackage(ctx.getPackageName());
        intent.setAction("sogou.timo.push.message.click");
        intent.putExtra("from", "sogou");
        intent.putExtra("msg_id", msgId);
        intent.putExtra("message", message);
        ctx.sendBroadcast(intent);
    }
}
