/*
 * Reports usage events and debug logs to the server through HttpPresenter. The op* helpers map a
 * page plus a module or option to an operation name and call sendPing. When the static enable flag
 * is set, sendPing adds device, app and user fields before posting. opClick and opIn with a map
 * first pack extra key/value pairs into one encoded tag. sendInteract and sendAdsorbLog post an
 * encrypted JSON message, need a stored token, and sendAdsorbLog records the outcome in the stored
 * upload-log date; results are only logged, never returned.
 */
package com.evrovan.upd.x1.utils;

import android.os.Build;

import com.evrovan.tm.commonlib.log.client.Logu;
import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.app.AppContext;
import com.evrovan.upd.x1.http.Converter.HttpPresenter;
import com.evrovan.upd.x1.http.entity.HttpData;
import com.evrovan.upd.x1.http.utils.subscribers.SubscriberListener;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TracLog {
    private static final String TAG = TracLog.class.getSimpleName();
    
    /**
     * Gates sendPing(page, op, tag), sendInteract and sendAdsorbLog; sendPing(HashMap) and
     * sendWifiConnected do not check it. Starts false.
     */
    public static boolean enable;

    public static void sendPing(String page, String op, String tag) {
        //是否发送ping
        if (! enable) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("page", page);//	来源页	string
        params.put("op", op);	//操作	string
        params.put("tag", tag);	//标签	string

        // Device and app fields are gathered again on each call, so values such as battery reflect
        // the moment of the event.
        params.put("user_id", LocalVariable.getInstance().getLocalUserId());	//userId	string
        String model = android.os.Build.MODEL;
        if (!Utils.isEmpty(model)){
            // Spaces are stripped, e.g. a model "Pixel 4" is sent as "Pixel4".
            model = model.replaceAll(" ","");//remove spaces
        }
        params.put("platform", model);	//型号	string
        params.put("device", "android");	//	string
        params.put("app_version", String.valueOf(Utils.getVersionCode()));	//版本号
        params.put("os_version", android.os.Build.VERSION.RELEASE);	//ROM版本
        params.put("channel_id", "0");	//渠道ID	string
        params.put("app_build", Utils.getVersion());	//版本Build号
        params.put("battery", Constants.BATTERY_PERCENT + "");	    //设备电量

        params.put("app_package_id", "1");
        params.put("app_package_name", AppContext.getInstance().getPackageName());

        String manufacturer = android.os.Build.MANUFACTURER;
        // manufacturer and rom_version are added only when present, so some pings arrive without
        // those keys.
        if (!Utils.isEmpty(manufacturer)){
            params.put("manufacturer", manufacturer);
        }

        String romVersionName = PhoneUtils.RomVersionEnum.getRomVersionName();
        if (StringUtils.isNotBlank(romVersionName)){
            params.put("rom_version", romVersionName);
        }


        String uid = Utils.getDeviceId();
        String imei = Utils.getUniqueId();
        params.put("uuid", uid);
        params.put("udid", imei);

        // Hands off to the overload that has no gate; the enable check above is the only gate on
        // this path.
        sendPing(params);
    }

    /**
     * Posts the params as given, so callers reaching it directly bypass the enable flag. Success
     * and failure are only logged, together with the params.
     */
    public static void sendPing(HashMap<String, String> params) {
        HttpPresenter.getInstance().sendPing(params, new SubscriberListener<String>() {
            @Override
            public void onNext(String s) {
                super.onNext(s);
                LogUtil.d(TAG, "onSuccess:" + s + ",params:" + params);
            }

            @Override
            public void onError(Throwable e) {
                LogUtil.d(TAG, "onFailure :" + e.getLocalizedMessage() + ",params:" + params);
            }
        });
    }

    public static void opBack(String page) { //back
    }

    /**
     * 进入
     * @param page
     */
    public static void opIn(String page) {
        // Events without a module send the literal tag "none".
        sendPing(page, "in", "none");
    }



    /**
     * 进入 进哪个子模块
     *
     * @param page
     * @param module
     */
    public static void opIn(String page, String module) {
        sendPing(page, "in", module);
    }

    public static void opOut(String page) {
        sendPing(page, "out", "none");
    }

    /**
     * 离开哪个子模块
     *
     * @param page
     * @param module
     */
    public static void opOut(String page, String module) {
        sendPing(page, "out", module);
    }

    public static void opClick(String page, String module) {
        sendPing(page, "click", module);
    }

    public static void opClose(String page, String module) {
        sendPing(page, "close", module);
    }

    public static void opDrag(String page, String option) {
        sendPing(page, "drag", option);
    }

    public static void opAuto(String page, String option) {
        sendPing(page, "auto", option);
    }

    public static void opShow(String page, String module) {
        sendPing(page, "show", module);
    }

    public static void onInstall(String page, String packageName) {
        sendPing(page, "install", packageName);
    }

    /**
     * 记录调试日志 Utils.setLog
     * @param msg
     */
    public static void opAdsorb(String msg) {
        // Writes a timestamped line through Utils.setLog; nothing is sent over the network.
        Utils.setLog("\n" + TimestampUtils.getCurrentTime() + " , " + msg + "\n");
    }

    public static void opUpload(String page, String module) {
        sendPing(page, "upload", module);
    }

    /**
     * 点击事件，带自定义参数
     *
     * @param page      页面
     * @param module    模块名称
     * @param param     自定义参数
     */
    public static void opClick(String page, String module, HashMap<String, String> param) {

        // Builds "module=<module>&key=value..." in HashMap iteration order, which is not insertion
        // order.
        StringBuilder p = new StringBuilder();
        p.append("module=" + module);
        if (param != null && param.size() > 0) {
            Iterator iterator = param.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                p.append("&");
                String key = (String) entry.getKey();
                String value = param.get(key);
                // Only keyword and url values are encoded here, and the whole string is encoded
                // again below. Example: module "search" with keyword "a b" gives
                // "module=search&keyword=a+b", then the tag "module%3Dsearch%26keyword%3Da%2Bb".
                if (key.equals("keyword") || key.equals("url")){
                    try {
                        value = URLEncoder.encode(value, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                p.append(key + "=" + value);
            }
        }

        try {
            // The whole packed string is encoded so it travels as one tag value. UTF-8 is always
            // supported by Java, so this catch does not fire in practice.
            sendPing(page, "click", URLEncoder.encode(p.toString(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 进入事件，带自定义参数
     *
     * @param page      页面
     * @param module    模块名称
     * @param param     自定义参数
     */
    public static void opIn(String page, String module, HashMap<String, String> param) {

        // Same packing as the three-argument opClick, sent with op "in".
        StringBuilder p = new StringBuilder();
        p.append("module=" + module);
        if (param != null && param.size() > 0) {
            Iterator iterator = param.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                p.append("&");
                String key = (String) entry.getKey();
                String value = param.get(key);
                if (key.equals("keyword") || key.equals("url")){
                    try {
                        value = URLEncoder.encode(value, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                p.append(key + "=" + value);
            }
        }
        try {
            sendPing(page, "in", URLEncoder.encode(p.toString(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 交互日志，
     */
    public enum InteractType {
        HTTP,
        TCP,
        HTTPS;


    }

    /**
     *
     * @param type  http,https，tcp
     * @param message   日志内容
     */
    public static void sendInteract(InteractType type, String message) {

        // Returns silently unless enabled and a non-empty token is stored.
        if (!enable || (Utils.isEmpty(LocalVariable.getInstance().getToken()))) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("app_build", Utils.getVersion());	//版本Build号
        params.put("app_version", String.valueOf(Utils.getVersionCode()));	//版本号

        JSONObject messageJson = new JSONObject();
        try {
            // The key is the enum name, so an HTTP message becomes {"HTTP": message} before
            // encryption.
            messageJson.put(String.valueOf(type), message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only the encrypted JSON string is sent; the plain message is not put in params.
        params.put("message", VerifyUtil.encryptHttpLog(messageJson.toString()));	//加密后的日志内容	string

        params.put("os_version", android.os.Build.VERSION.RELEASE);

        params.put("platform", "android");	//	string
        // stamp is the current time in milliseconds, taken per request.
        params.put("stamp", String.valueOf(System.currentTimeMillis()));	//毫秒时间戳
        params.put("token", LocalVariable.getInstance().getToken());	//token	string
        params.put("app_package_id", "1");
        // Unlike the other senders, the package name here is a fixed literal rather than read from
        // the context.
        params.put("app_package_name", "com.evrovan.upd.x1");

        HttpPresenter.getInstance().tracelogInfo(params, new SubscriberListener<HttpData>() {

            @Override
            public void onNext(HttpData result) {
                super.onNext(result);
                int code = result.getCode();
                // Any code other than 200 counts as failure; the outcome is only written to the
                // local log.
                if (code == 200) {
                    Utils.setLog("log post success");
                } else {
                    Utils.setLog("log post fail code:" + code);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                Utils.setLog("log post fail");
            }
        });

    }

    /**
     * Same request shape as sendInteract but posted through tracelogInfoLarge. The reply updates
     * the stored upload-log date and, on success, deletes attachmentFile.
     */
    public static void sendAdsorbLog(InteractType type, String message, final File attachmentFile) {

        if (!enable || (Utils.isEmpty(LocalVariable.getInstance().getToken()))) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("app_build", Utils.getVersion());	//版本Build号
        params.put("app_version", String.valueOf(Utils.getVersionCode()));	//版本号

        JSONObject messageJson = new JSONObject();
        try {
            messageJson.put(String.valueOf(type), message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("message", VerifyUtil.encryptHttpLog(messageJson.toString()));	//加密后的日志内容	string

        params.put("os_version", android.os.Build.VERSION.RELEASE);

        params.put("platform", "android");	//	string
        params.put("stamp", String.valueOf(System.currentTimeMillis()));	//毫秒时间戳
        params.put("token", LocalVariable.getInstance().getToken());	//token	string
        params.put("app_package_id", "1");
        params.put("app_package_name", AppContext.getInstance().getPackageName());

        HttpPresenter.getInstance().tracelogInfoLarge(params, new SubscriberListener<HttpData>() {

            @Override
            public void onNext(HttpData result) {
                super.onNext(result);
                int code = result.getCode();
                if (code == 200) {
                    Utils.setLog("log post success");
                    // A stored "-1" marks a failed upload. It is kept even after a later success,
                    // because the date is refreshed only when it is not already "-1".
                    if (!LocalVariable.getInstance().getUploadLogDate().equals("-1")){
                        LocalVariable.getInstance().setUploadLogDate(TimestampUtils.getCurrentDate());
                    }
                    // Deleted only after a 200 reply, and the result of delete is ignored.
                    // attachmentFile must be non-null here.
                    attachmentFile.delete();
                } else {
                    Utils.setLog("log post fail code:" + code);
                    // Both a non-200 code and a transport error store "-1".
                    LocalVariable.getInstance().setUploadLogDate("-1");
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                Logu.e(e);
                Utils.setLog("log post fail");
                LocalVariable.getInstance().setUploadLogDate("-1");
            }
        });

    }

    /**
     * 上传用户所在的wifi信息
     * @param ssid
     * @param bssid
     */
    public static void sendWifiConnected(String ssid, String bssid) {
        // Needs only a stored token; the enable flag is not checked.
        String token = LocalVariable.getInstance().getToken();
        if (Utils.isEmpty(token)){
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("ssid", ssid);
        params.put("bssid", bssid);
        params.put("app_package_id", "1");
        params.put("app_package_name", AppContext.getInstance().getPackageName());

        // Uses a bare SubscriberListener, so the response is not inspected here.
        HttpPresenter.getInstance().wifiConnected(params, new SubscriberListener());
    }
}
