/*
 * Registers with Xiaomi push using an app id and key from string resources. It detects a MIUI
 * device by reading the system property ro.miui.ui.version.name through the getprop shell command,
 * and isXiaoMi is true when that property reads back non-empty. The device token lives in its own
 * preferences file under device_token, and isInit is true only when that token is non-blank.
 */
package com.evrovan.teemo.push.xiaomi;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evrovan.teemo.push.PushLogUtils;
import com.evrovan.teemo.push.StringUtils;
import com.evrovan.teemo.pushlibrary.R;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class MiPushHelper {
    private static final String TAG = MiPushHelper.class.getSimpleName();

    private static final String SP_NAME = "com.xiaomi.push.sp";
    private static final String SP_NAME_DEVICE_TOKEN = "device_token";

    private static final String KEY_VERSION_MIUI = "ro.miui.ui.version.name";

    public static void init(Context context){
        PushLogUtils.i(TAG + "_PUSH", "小米push初始化");
        MiPushClient.registerPush(context, context.getResources().getString(R.string.xiaomi_app_id), context.getResources().getString(R.string.xiaomi_app_key));
    }

    public static boolean isXiaoMi() {
        // On a device without this property, getprop prints an empty line or nothing; readLine
        // then gives "" or null, and either case makes the result false.
        String property = getProp(KEY_VERSION_MIUI);
        boolean result = !TextUtils.isEmpty(property);
        PushLogUtils.d(TAG, "isXiaoMi:" + result + ",miu:" + property);
        return result;
    }

    public static String getProp(String propertyName) {
        String property = null;
        java.lang.Process process = null;
        BufferedReader reader = null;
        try {
            // Only the first output line is read. The reader and process are released in finally
            // even when reading fails, and any IOException leads to a null return.
            process = Runtime.getRuntime().exec("getprop " + propertyName);
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
            property = reader.readLine();
            reader.close();
        } catch (IOException e) {
            PushLogUtils.e(TAG, "Unable to read prop " + propertyName, e);
            property = null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (process != null) {
                process.destroy();
            }
        }
        return property;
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
        SharedPreferences.Editor sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit();
        sp.putString(SP_NAME_DEVICE_TOKEN, deviceToken);
        sp.commit();
    }

    public static void cleanDeviceToken(Context context){
        SharedPreferences.Editor sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit();
        // Null removes the key, so later reads return "" and isInit is false.
        sp.putString(SP_NAME_DEVICE_TOKEN, null);
        sp.commit();
    }
}
