/*
 * Static entry point for OPPO push, built on the OppoPushWorkder singleton. init runs only in the
 * main process: on Android O and later it creates a high-importance notification channel from
 * string resources, then registers with the SDK. The register id arrives through the worker's
 * callback, which stores it in private SharedPreferences. isInit and initWhenNot read that cache
 * to decide whether to ask the SDK again. onCreate and onDestroy only log.
 */
package com.evrovan.teemo.push.oppo;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.evrovan.teemo.push.PushHelper;
import com.evrovan.teemo.push.PushLogUtils;
import com.evrovan.teemo.push.StringUtils;
import com.evrovan.teemo.pushlibrary.R;

public class OppoPushHelper {
    private static final String TAG = "OppoPushHelper";

    public static void onCreate(Activity activity) {
        PushLogUtils.d(TAG + "_PUSH", "onCreate - ");
    }

    public static void onDestroy(Activity activity) {
        PushLogUtils.d(TAG + "_PUSH", "onDestroy -");
    }


    public static boolean isSupportOppoPush(Context context) {
        boolean isSupport = OppoPushWorkder.getInstance().isSupportOppoPush(context);
        PushLogUtils.d(TAG + "_PUSH", "isSupportOppoPush:"+isSupport);
        
        return isSupport;
    }

    public static void init(Context context) {
        // Other processes return at once, so they neither create the channel nor register.
        if (!PushHelper.isMainProcess(context)) {
            return;
        }
        //android O 需要创建NotificationChannel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = context.getString(R.string.channel_private);
            String describe = context.getString(R.string.channel_desc_private);
            NotificationChannel notificationChannel = new NotificationChannel(context.getString(R.string.channel_private_id), name, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription(describe);
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        OppoPushWorkder.getInstance().register(context);
    }


    public static void initWhenNot(Context context) {
        // Re-requests only when no token is cached; the worker's onRegister saves any new id into
        // the same preferences.
        if (!isInit(context)) {
            OppoPushWorkder.getInstance().reRegister();
        }
    }

    public static boolean isInit(Context context) {
        String deviceToken = getDeviceToken(context);
        // A missing token reads as "" from getDeviceToken, which counts as blank, so a fresh
        // install reports false.
        return StringUtils.isNotBlank(deviceToken);
    }


//-------------------------oppo token缓存---------------------------------


    private static final String SP_NAME = "com.oppo.push.sp";

    private static final String SP_NAME_DEVICE_TOKEN = "device_token";


    public static String getDeviceToken(Context context) {
        SharedPreferences sp = context.getSharedPreferences(OppoPushHelper.SP_NAME, Context.MODE_PRIVATE);
        // Returns "" when no token was ever saved or the key was cleared.
        return sp.getString(OppoPushHelper.SP_NAME_DEVICE_TOKEN, "");
    }

    public static void saveDeviceToken(Context context, String deviceToken) {
        SharedPreferences sp = context.getSharedPreferences(OppoPushHelper.SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(OppoPushHelper.SP_NAME_DEVICE_TOKEN, deviceToken);
        // commit writes synchronously, so a getDeviceToken call right after sees the new value.
        editor.commit();
    }

    public static void cleanDeviceToken(Context context) {
        SharedPreferences sp = context.getSharedPreferences(OppoPushHelper.SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Putting null removes the key, so getDeviceToken then returns "" and isInit returns
        // false.
        editor.putString(OppoPushHelper.SP_NAME_DEVICE_TOKEN, null);
        editor.commit();
    }
}
