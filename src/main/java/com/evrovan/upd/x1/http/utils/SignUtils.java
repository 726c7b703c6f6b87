/*
 * Prepares request parameters and hands the signing itself to native code. signUrl fills in
 * default token, app_version, stamp and device values, always overwrites v with the integer HTTP
 * version, and drops empty values. It then passes the sorted result, the URL and the tag to
 * NativeUtils.signUrl. sign joins a map into key=value pairs separated by & and passes that string
 * to NativeUtils.sign.
 */
package com.evrovan.upd.x1.http.utils;

import android.text.TextUtils;

import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.NativeUtils;
import com.evrovan.upd.x1.utils.Utils;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class SignUtils {
    /**
     * A map supplied by the caller is changed in place by the added keys. Any exception, including
     * one from an immutable map, is printed, and an empty string is returned.
     */
    public static String signUrl(String url , Map<String,String> maps, int tag){
        try {
            if (maps == null) {
                maps = new TreeMap<>();
            }

            if (!maps.containsKey("token")) {
                maps.put("token", LocalVariable.getInstance().getToken());
            }

            if (!maps.containsKey("app_version")) {
                maps.put("app_version", Utils.getVersionCode() + "");
            }

            if (!maps.containsKey("stamp")) {
                // The stamp is the current time in milliseconds since the epoch, so repeated calls
                // differ unless the caller supplies a stamp.
                maps.put("stamp", String.valueOf(System.currentTimeMillis()));
            }

            if (!maps.containsKey("device")) {
                maps.put("device", "android");
            }

            // Cast to int before formatting, so a fractional version such as 2.5 would be sent as
            // 2.
            maps.put("v", (int) Constants.HttpVersion + "");

            // A TreeMap orders keys alphabetically, so the native signer sees the same order for
            // the same parameters whatever the input map's type. Null and empty values are left
            // out.
            TreeMap<String, String> temp = new TreeMap<>();
            if (maps != null){
                Set<String> ks = maps.keySet();
                for (String k : ks){
                    String v = maps.get(k);
                    if (!TextUtils.isEmpty(v)){
                        temp.put(k,v);
                    }
                }
            }
            return NativeUtils.signUrl(url, temp,tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Pairs follow the map's own iteration order, so a TreeMap gives sorted output; for example,
     * {a=1, b=2} yields "a=1&b=2". Values are appended without URL encoding, and a null value
     * appears as "null".
     */
    public static String sign(Map<String, String> paramsMap) {
        StringBuilder buffer = new StringBuilder();
        for (Map.Entry<String, String> entry : paramsMap.entrySet()){
            if (buffer.length() > 0) {
                buffer.append("&");
            }
            buffer.append(entry.getKey());
            buffer.append("=");
            buffer.append(entry.getValue());
        }
        return NativeUtils.sign(buffer.toString());
    }
}
