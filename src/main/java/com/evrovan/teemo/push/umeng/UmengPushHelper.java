/*
 * Configures the Umeng SDK and its PushAgent, then registers for a device token. Incoming
 * notifications are first offered to the app through PushHelper's receive broadcast. The SDK's
 * default handler shows them only when that call returns false. Notification clicks run the
 * default custom-action handling and then broadcast the payload. Registration success broadcasts
 * the token with type umeng, while failure clears any stored token so isInit turns false. The
 * token store mirrors the other channel helpers, using its own preferences file.
 */
package com.evrovan.teemo.push.umeng;

import android.content.Context;
import android.content.SharedPreferences;

import com.evrovan.teemo.push.PushHelper;
import com.evrovan.teemo.push.PushLogUtils;
import com.evrovan.teemo.push.StringUtils;
import com.evrovan.teemo.pushlibrary.PushActionManager;
import com.evrovan.teemo.pushlibrary.R;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

public class UmengPushHelper {

    private static final String TAG = UmengPushHelper.class.getSimpleName();

    private static final String SP_NAME = "com.umeng.push.sp";


    public static void init(Context ctx){
        PushLogUtils.i(TAG + "_PUSH", "友盟push初始化|init !!");
        initPush(ctx);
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

    public static void cleanDeviceToken(Context context){
        SharedPreferences.Editor sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit();
        sp.putString("device_token", null);
        sp.commit();
    }

    private static void initPush(final Context ctx){
        // The app secret comes from the string resource umeng_app_secret; UMConfigure.init comes
        // first so the SDK is configured before PushAgent.getInstance and register run.
        UMConfigure.init(ctx, null, null, UMConfigure.DEVICE_TYPE_PHONE , ctx.getResources().getString(R.string.umeng_app_secret));
        UMConfigure.setLogEnabled(true);
        PushAgent mPushAgent = PushAgent.getInstance(ctx);
        mPushAgent.setDisplayNotificationNumber(0);
        mPushAgent.setMuteDurationSeconds(0);
        mPushAgent.setNotificaitonOnForeground(false);

        // Resources used by the SDK are looked up under this app's own package name.
        mPushAgent.setResourcePackageName(ctx.getPackageName());
        //声音
        mPushAgent.setNotificationPlaySound(1);
        mPushAgent.setMessageHandler(new UmengMessageHandler() {
            @Override
            public void dealWithNotificationMessage(Context context, UMessage uMessage) {
                PushLogUtils.e(TAG + "_PUSH", "dealWithNotificationMessage msg_id=" + uMessage.msg_id + ",custom=" + uMessage.custom);
                //自处理
                if(!PushHelper.sendBroadcastMessageReceive(context, PushActionManager.PushType.umeng.name(), uMessage.msg_id, uMessage.custom)){//没有消息去处理。则自动弹通知
                    super.dealWithNotificationMessage(context, uMessage);
                }
            }
        });
        mPushAgent.setNotificationClickHandler(new UmengNotificationClickHandler() {
            @Override
            public void dealWithCustomAction(Context context, UMessage uMessage) {
                // The default handling runs first, and the click is broadcast afterwards whatever
                // that handling did.
                super.dealWithCustomAction(context, uMessage);
                //信息透传
                PushLogUtils.e(TAG + "_PUSH", "click dealWithCustomAction msg_id=" + uMessage.msg_id + ", custom=" + uMessage.custom);
                PushHelper.sendBroadcastMessageClick(context, PushActionManager.PushType.umeng.name(), uMessage.msg_id, uMessage.custom);
            }
        });

        mPushAgent.register(new IUmengRegisterCallback() {

            @Override
            public void onSuccess(String deviceToken) {
                PushLogUtils.i(TAG + "_PUSH", "mPushAgent.register IUmengRegisterCallback success,token:" + deviceToken);
                // The token is only broadcast here, not written to this helper's preferences, so
                // isInit stays false unless some caller saves it.
                PushHelper.sendBroadcastDeviceToken(ctx, PushActionManager.PushType.umeng.name(), deviceToken);
            }

            @Override
            public void onFailure(String errorCode, String errorDesc){
                // Clearing on failure keeps a token stored by an earlier run from making isInit
                // report true.
                cleanDeviceToken(ctx);
                PushLogUtils.i(TAG + "_PUSH", "mPushAgent.register onFailure|"+errorCode+"|"+errorDesc);
            }

        });
    }

}
