/*
 * Registers the app with the Xiaomi push client using the app id and key from string resources,
 * detects MIUI by reading the system build.prop, and keeps the device token in a private
 * SharedPreferences file. saveDeviceToken and cleanDeviceToken write the single token key that
 * getDeviceToken reads, so isInit turns true once a non-blank token has been saved and false again
 * after it is cleaned.
 */
package com.xiaomi.pushlibrary;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

public class MiPushHelper {
    private static final String TAG = MiPushHelper.class.getSimpleName();
    public static final String PUSH_TAG = "_PUSH_MI";
    private static final String SP_NAME = "com.xiaomi.push.sp";
    private static final String SP_NAME_DEVICE_TOKEN = "device_token";
    private static final String KEY_MIUI_VERSION_CODE = "ro.miui.ui.version.code";
    private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";

    public static void init(Context context) {
        Log.i(TAG+PUSH_TAG, "小米push初始化");
        MiPushClient.registerPush(context, context.getResources().getString(R.string.xiaomi_app_id),
                context.getResources().getString(R.string.xiaomi_app_key));
    }

    public static boolean isXiaoMi() {
        try {
            final Properties prop = new Properties();
            // The properties file sits in the system root directory. Any failure, such as a
            // missing or unreadable file, lands in the catch below and yields false.
            try (FileInputStream in = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"))) {
                prop.load(in);
            }
            String versionCode = prop.getProperty(KEY_MIUI_VERSION_CODE, null);
            String versionName = prop.getProperty(KEY_MIUI_VERSION_NAME, null);
            // Either MIUI key is enough; the result is false only when both are absent.
            boolean isMiui = versionCode != null || versionName != null;
            Log.i(TAG+PUSH_TAG, "@@@@@@@@@@@@@@@@isXiaoMi|"+isMiui+"|"+versionCode+"|"+versionName);
            return isMiui;
        } catch (Throwable ex) {
            return false;
        }
    }

    public static boolean isInit(Context context) {
        // getDeviceToken defaults to an empty string, so a token that was never saved counts as
        // not initialised.
        return StringUtils.isNotBlank(getDeviceToken(context));
    }

    private static String getDeviceToken(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sp.getString(SP_NAME_DEVICE_TOKEN, "");
    }

    public static void saveDeviceToken(Context context, String deviceToken) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(SP_NAME_DEVICE_TOKEN, deviceToken);
        // commit writes before returning, so an isInit call made right after this sees the new
        // token.
        editor.commit();
    }

    public static void cleanDeviceToken(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // SharedPreferences treats a null value as removing the key, so getDeviceToken falls back
        // to the empty default and isInit returns false.
        editor.putString(SP_NAME_DEVICE_TOKEN, null);
        editor.commit();
    }

}
