package com.evrovan.upd.x1.videocall.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.evrovan.upd.x1.app.AppContext;

/**
 * 视频通话等缓存数据的 SharedPreferences 读写
 */
public class SharePreferenceUtils {
    private static final String SP_NAME = "videocall_sp";
    private static volatile SharePreferenceUtils instance;
    private final SharedPreferences preferences;

    private SharePreferenceUtils(Context context) {
        preferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static SharePreferenceUtils getInstance() {
        if (instance == null) {
            synchronized (SharePreferenceUtils.class) {
                if (instance == null) {
                    instance = new SharePreferenceUtils(AppContext.getContext());
                }
            }
        }
        return instance;
    }

    public String getStringSP(String key) {
        return preferences.getString(key, "");
    }

    public void setStringSP(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public int getIntSP(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public void setIntSP(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public long getLongSP(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public void setLongSP(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public boolean getBooleanSP(String key) {
        return getBooleanSP(key, false);
    }

    public boolean getBooleanSP(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void setBooleanSP(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
