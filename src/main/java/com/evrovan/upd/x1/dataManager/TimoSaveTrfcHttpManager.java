/*
 * Reads, searches, adds and deletes saved wifi entries on the server. Reads and searches pass the
 * raw reply to a TimoNewsHttpManager.HttpListener and report transport errors with the Throwable.
 * Adds and deletes both go through handleTimoWifiInfo, which differs only in op_type (1 to add, 2
 * to delete) and in which fields are filled, and which reports to an EasyHttpListener with a code
 * and a message. getAutoMode turns an encryption name into the auth_mode string that is sent.
 */
package com.evrovan.upd.x1.dataManager;

import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.BasePageDataBean;
import com.evrovan.upd.x1.bean.TimoSetSaveTrfcWifiInfoBean;
import com.evrovan.upd.x1.http.Converter.HttpPresenter;
import com.evrovan.upd.x1.http.EasyHttpListener;
import com.evrovan.upd.x1.http.entity.HttpData;
import com.evrovan.upd.x1.http.utils.subscribers.SubscriberListener;
import com.evrovan.upd.x1.utils.StringUtils;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.Utils;

import java.util.HashMap;

public class TimoSaveTrfcHttpManager extends BaseHttpManager {

    /**
     * Any reply, whatever its code, goes to onSuccess, and only transport errors call onFailure.
     */
    public static void getTimoWifiInfo(String userId, final TimoNewsHttpManager.HttpListener<TimoSetSaveTrfcWifiInfoBean> httpListener) {
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", userId);
        map.put("token", lv.getToken());
        HttpPresenter.getInstance().getTimoWifiInfo(map, new SubscriberListener<TimoSetSaveTrfcWifiInfoBean>() {

            @Override
            public void onNext(final TimoSetSaveTrfcWifiInfoBean httpData) {
                super.onNext(httpData);
                if (httpListener != null) {
                    httpListener.onSuccess(httpData);
                }
            }

            @Override
            public void onError(final Throwable e) {
                super.onError(e);
                if (httpListener != null) {
                    httpListener.onFailure(e, e.getMessage());
                }
            }
        });
    }

    /**
     * Both onNext and onError are overridden, so errors reach the listener's onFailure.
     */
    public static void searchTimoWifiInfo(String userId, final TimoNewsHttpManager.HttpListener<HttpData> httpListener) {

        // As in getTimoWifiInfo, the HttpData is forwarded without checking its code, so the
        // caller must inspect it.
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", userId);
        map.put("token", lv.getToken());
        HttpPresenter.getInstance().wifiSearch(map, new SubscriberListener<HttpData>() {
            @Override
            public void onNext(HttpData data) {
                super.onNext(data);
                if (httpListener != null) {
                    httpListener.onSuccess(data);
                }
            }

            @Override
            public void onError(final Throwable e) {
                super.onError(e);
                if (httpListener != null) {
                    httpListener.onFailure(e, e.getMessage());
                }
            }
        });
    }

    /**
     * 安全保存流量 - 删除wifi
     */
    public static void delTimoWifiInfo(final String userId, final String id, final String ssid, final String bssid, final String authMode, int type, final EasyHttpListener<BasePageDataBean>
            httpListener) {
        // A delete passes op_type 2, a null password and passwdNeeded 0. The id selects the entry,
        // and ssid, bssid and authMode are still sent.
        handleTimoWifiInfo(userId, id, ssid, bssid, null, authMode, 0, 2, type, httpListener);
    }

    /**
     * 安全保存流量 - 新增wifi
     */
    public static void addTimoWifiInfo(String userId, String ssid, String bssid, String passwd, String authMode, int passwdNeeded, int type, final EasyHttpListener<BasePageDataBean>
            httpListener) {
        // An add passes op_type 1 and a null id, so no id key is sent. The server receives the
        // password and the passwdNeeded flag instead.
        handleTimoWifiInfo(userId, null, ssid, bssid, passwd, authMode, passwdNeeded, 1, type, httpListener);
    }

    /**
     * 安全保存流量 - 按 opType 新增或删除wifi
     */
    private static void handleTimoWifiInfo(String userId, final String id, String ssid, String bssid, final String passwd, final String authMode, final int passwdNeeded, int
            opType, int type, final EasyHttpListener<BasePageDataBean> httpListener) {
        // The map holds only strings, so every numeric argument is converted with String.valueOf
        // or by concatenation.
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", userId);
        map.put("op_type", String.valueOf(opType));
        if (id != null) {
            map.put("id", id);
        }
        map.put("ssid", ssid);
        if (bssid != null) {
            map.put("bssid", bssid);
        }
        // The passwd key is always present: any value Utils.isEmpty accepts is replaced by an
        // empty string.
        map.put("passwd", Utils.isEmpty(passwd) ? "" : passwd);
        map.put("auth_mode", getAutoMode(authMode));
        map.put("passwd_needed", String.valueOf(passwdNeeded));
        map.put("type", "" + type);
        map.put("token", lv.getToken());
        HttpPresenter.getInstance().wifiSet(map, new SubscriberListener<HttpData>() {

            @Override
            public void onNext(final HttpData httpData) {
                super.onNext(httpData);
                // httpListener is used without a null check here and in onError, so both add and
                // delete need a listener.
                if (httpData.getCode() == 200) {
                    httpListener.onSuccess(null);
                } else {
                    // The toast is skipped for codes in Constants.CODE_NOT_SUPPORT and for 1006.
                    // Even so, onFailure gets the code and message for every non-200 reply,
                    // leaving those cases to the caller.
                    if (!Constants.CODE_NOT_SUPPORT.contains(httpData.getCode()) && httpData.getCode() != 1006) {
                        ToastUtil.showShort(httpData.getMessage());
                    }
                    httpListener.onFailure(httpData.getCode(), httpData.getMessage());
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // Transport failures report code 0 with the net_data_fail text and the exception
                // message joined by "|". For example, a timeout gives "<text>|timeout". The
                // netfail toast is always shown as well.
                httpListener.onFailure(0, StringUtils.getString(R.string.net_data_fail) + "|" + e.getMessage());
                ToastUtil.showShort(R.string.netfail);
            }
        });
    }

    /**
     * 将加密方式转换为接口使用的 auth_mode 值
     */
    public static String getAutoMode(String authMode) {
        // An empty authMode is treated as the tv_none_1 text, so it ends up as OPEN.
        if (Utils.isEmpty(authMode)) {
            authMode = StringUtils.getString(R.string.tv_none_1);
        }
        // The tv_none_1 text maps to OPEN, WPA to WPA-PSK and WPA2 to WPA2-PSK. Matching is exact
        // and case-sensitive, so values such as "wpa2" or "WPA-PSK" are returned unchanged.
        if (authMode.equals(StringUtils.getString(R.string.tv_none_1))) {
            authMode = "OPEN";
        } else if (authMode.equals("WPA")) {
            authMode = "WPA-PSK";
        } else if (authMode.equals("WPA2")) {
            authMode = "WPA2-PSK";
        }
        return authMode;
    }
}
