/*
 * Starts vivo push and keeps its registration id. init runs only in the main process; on Android
 * 8.0 and later it creates a high-importance notification channel from string resources before
 * calling initPush. initPush initializes the PushClient and turns push on. When the callback
 * reports state 0, it reads the registration id, stores it and broadcasts it with type vivo.
 * initWhenNot repeats that start only while no non-blank token is stored; onCreate and onDestroy
 * only log.
 */
package com.evrovan.teemo.push.vivo;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.evrovan.teemo.push.PushHelper;
import com.evrovan.teemo.push.PushLogUtils;
import com.evrovan.teemo.push.StringUtils;
import com.evrovan.teemo.pushlibrary.PushActionManager;
import com.evrovan.teemo.pushlibrary.R;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;

public class VivoPushHelper {

    private static final String TAG = VivoPushHelper.class.getSimpleName();

    private static final String SP_NAME = "com.vivo.push.sp";

    private static final String SP_NAME_DEVICE_TOKEN = "device_token";

    public static void onCreate(Activity activity) {
        PushLogUtils.d(TAG + "_PUSH", "onCreate - ");
    }

    public static void onDestroy(Activity activity) {
        PushLogUtils.d(TAG + "_PUSH", "onDestroy -");
    }

    public static boolean isSupportVivoPush(Context context) {

        boolean isSupport = PushClient.getInstance(context).isSupport();
        PushLogUtils.d(TAG + "_PUSH", "isSupportVivoPush:" + isSupport);
        return isSupport;
    }

    public static void init(final Context ctx){
        // Keeps setup out of the app's other processes, where each process would otherwise create
        // the channel and start push again.
        if(PushHelper.isMainProcess(ctx)){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//适配8.0
                CharSequence name = ctx.getString(R.string.channel_private);
                String desc = ctx.getString(R.string.channel_desc_private);
                // Channel id, name and description come from resources; IMPORTANCE_HIGH lets these
                // notifications show as heads-up alerts.
                NotificationChannel channel = new NotificationChannel(ctx.getString(R.string.channel_private_id), name, NotificationManager.IMPORTANCE_HIGH);
                channel.setDescription(desc);
                NotificationManager manager = ctx.getSystemService(NotificationManager.class);
                manager.createNotificationChannel(channel);
            }
            initPush(ctx);
        }
    }
    private static void initPush(final Context ctx){
        PushClient.getInstance(ctx).initialize();
        PushClient.getInstance(ctx).turnOnPush(new IPushActionListener() {
            @Override
            public void onStateChanged(int state) {
                // Any non-zero state is treated as a failure and only logged, so no token is
                // stored or broadcast for it.
                if (state != 0) {
                    PushLogUtils.d(TAG + "_PUSH", "打开push异常[" + state + "]");
                } else {
                    PushLogUtils.d(TAG + "_PUSH", "打开push成功");
                    String regId = PushClient.getInstance(ctx).getRegId();
                    // A blank id is neither stored nor broadcast; isInit then stays false, so a
                    // later initWhenNot call will try again.
                    if(StringUtils.isNotBlank(regId)){
                        saveDeviceToken(ctx,regId);
                        PushHelper.sendBroadcastDeviceToken(ctx, PushActionManager.PushType.vivo.name(), regId);
                    }
                }
            }
        });
    }

    /**
     * Retries the start without the main-process check or the channel setup of init. For example,
     * with "" stored, isInit is false and initPush runs, while a stored id skips it.
     */
    public static void initWhenNot(final Context ctx){
        if(!isInit(ctx)){
            initPush(ctx);
        }
    }

    public static boolean isInit(Context context){
        String deviceToken = getDeviceToken(context);
        return StringUtils.isNotBlank(deviceToken);
    }

    public static String getDeviceToken(Context context){
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sp.getString(SP_NAME_DEVICE_TOKEN, "");
    }

    public static void saveDeviceToken(Context context, String deviceToken){
        PushLogUtils.d(TAG + "_PUSH", "saveDeviceToken=" + deviceToken);
        SharedPreferences.Editor sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit();
        sp.putString(SP_NAME_DEVICE_TOKEN, deviceToken);
        sp.commit();
    }

    public static void cleanDeviceToken(Context context){
        SharedPreferences.Editor sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit();
        // A null value removes the key, so getDeviceToken falls back to "" afterwards.
        sp.putString(SP_NAME_DEVICE_TOKEN, null);
        sp.commit();
    }

}
