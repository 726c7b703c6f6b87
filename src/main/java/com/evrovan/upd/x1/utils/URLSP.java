/*
 * Stores the selected server type, a custom URL and other small values in one private
 * SharedPreferences file, behind an eagerly created singleton. The server type is kept as the
 * enum's int value and converted back with fromValue. Each save commits synchronously on the
 * calling thread.
 */
package com.evrovan.upd.x1.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.evrovan.tm.commonlib.log.client.Logu;
import com.evrovan.upd.x1.Constant.TeemoServerType;
import com.evrovan.upd.x1.app.AppContext;

public final class URLSP {
    public static final String TAG = "URLSP";
    /**
     * Created when the class loads, so AppContext must already hold a context the first time URLSP
     * is used.
     */
    private static URLSP instance = new URLSP();
    private Context mContext;
    private SharedPreferences preferences;

    private URLSP() {
        mContext = AppContext.getContext();
        final String SP_NAME = "com.evrovan.upd.x1.url";
        preferences = AppContext.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static URLSP getInstance() {
        return instance;
    }

    public TeemoServerType getServerType() {
        // With nothing stored, the ONLINE value is used, so a fresh install reads as ONLINE.
        int type = preferences.getInt("server_type", TeemoServerType.ONLINE.getValue());
        TeemoServerType serverType = TeemoServerType.fromValue(type);
        Logu.d("teemo server type : " + serverType.name());
        return serverType;
    }

    public void setServerType(TeemoServerType serverType) {
        saveIntSP("server_type", serverType.getValue());
    }

    public void saveCustomizeURL(String url) {
        saveStrSP("url_customize", url);
    }

    public String getCustomizeUrl() {
        // Returns null when no custom URL was saved.
        return preferences.getString("url_customize", null);
    }

    public void saveStrSP(String key, String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        // commit writes to disk before returning and blocks the calling thread meanwhile.
        editor.commit();
    }

    public void saveBoolSP(String key, boolean b){
        preferences.edit().putBoolean(key, b).commit();
    }

    public int getIntSP(String key){
        // Returns 0 for a missing key, which cannot be told apart from a stored 0.
        return preferences.getInt(key, 0);
    }

    public Boolean getBoolSP(String key, boolean b) {
        return preferences.getBoolean(key, b);
    }

    public void saveIntSP(String key, int i){
        preferences.edit().putInt(key, i).commit();
    }

}
