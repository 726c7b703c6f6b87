/*
 * Wraps the app's server calls and stores their results in shared state, and also builds a
 * KeyStore from a certificate bundled in the app's assets. Most methods put a parameter map
 * together, usually with the session token read from LocalVariable, pass it to HttpPresenter, and
 * handle the reply in an anonymous SubscriberListener. Replies are written into the shared
 * Constants.aui object, LocalVariable, SaveOrReadUtil storage or static fields on
 * YouzanClientActivity, and then reported to an optional HttpListener. Several methods return at
 * once, sending no request, when no token is stored, so they do nothing before login.
 */
package com.evrovan.upd.x1.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.activity.YouzanClientActivity;
import com.evrovan.upd.x1.app.AppContext;
import com.evrovan.upd.x1.bean.AlarmRingInfos;
import com.evrovan.upd.x1.bean.AllUserInfo;
import com.evrovan.upd.x1.bean.BabyTrace;
import com.evrovan.upd.x1.bean.ConfigInfoBean;
import com.evrovan.upd.x1.bean.DeviceBean;
import com.evrovan.upd.x1.bean.DeviceStateBean;
import com.evrovan.upd.x1.bean.EShopConfigBean;
import com.evrovan.upd.x1.bean.GameBean;
import com.evrovan.upd.x1.bean.GameBeanList;
import com.evrovan.upd.x1.bean.GeoBeanList;
import com.evrovan.upd.x1.bean.LoadImgBean;
import com.evrovan.upd.x1.bean.PositionBean;
import com.evrovan.upd.x1.bean.TimeSyncBean;
import com.evrovan.upd.x1.dataManager.FamilyHttpManager;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.http.ApiException;
import com.evrovan.upd.x1.http.Converter.HttpPresenter;
import com.evrovan.upd.x1.http.JsonPackHttpResPonseHandler;
import com.evrovan.upd.x1.http.entity.HttpData;
import com.evrovan.upd.x1.http.utils.subscribers.SubscriberListener;
import com.evrovan.upd.x1.videocall.bean.LogPattern;
import com.evrovan.upd.x1.videocall.utils.CacheVariableUtils;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 网络请求相关
 */
public class HttpUtils {
    private static final String TAG = HttpUtils.class.getSimpleName();
    /**
     * Both statics are captured once when the class is first loaded, so AppContext must already
     * hold its context by then.
     */
    private static LocalVariable localVariable = LocalVariable.getInstance();
    private static Context context = AppContext.getContext();

    //加载assets中的证书到KeyStore
    public static KeyStore createKeyStore() {
        try {
            List<String> cers = Arrays.asList("ip.cer");
            KeyStore keyStore = null;
            keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with a null stream creates an empty, ready-to-use store; entries cannot be
            // set before this call.
            keyStore.load(null, null);
            int index = 0;
            for (String ca : cers) {
                InputStream is = null;
                try {
                    is = AppContext.getContext().getAssets().open(ca);

                    Certificate certificate = CertificateFactory.getInstance("X509").generateCertificate(is);
                    // Aliases count up from "0" as certificates are added. The index is only
                    // incremented once generateCertificate has succeeded, so a skipped file does
                    // not leave a gap.
                    keyStore.setCertificateEntry(Integer.toString(index++), certificate);

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return keyStore;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //获取用户信息
    public static void getUserInfo(Context context) {
        if (Utils.isEmpty(localVariable.getToken())) {
            return;
        }
        // The reply is handled entirely by FamilyHttpManager; passing null means no caller is told
        // the outcome.
        FamilyHttpManager.getUserInfo(null);

    }

    /**
     * Records the server-minus-device clock offset so later code can correct device time. For
     * example, a server stamp of 1,000,500 with a local clock of 1,000,000 gives a delta of 500
     * ms.
     */
    public static void timeSync() {
        HttpPresenter.getInstance().timeSync(new HashMap(), new SubscriberListener<TimeSyncBean>() {
            @Override
            public void onNext(TimeSyncBean timeSyncBean) {
                super.onNext(timeSyncBean);
                // A zero stamp is treated as missing, and the previously stored delta is kept
                // rather than being replaced by a large negative offset.
                if (timeSyncBean.time_stamp != 0) {
                    long local = System.currentTimeMillis();
                    long timestampDelta = timeSyncBean.time_stamp - local;
                    CacheVariableUtils.getInstance().setServerTimeStampDelta(timestampDelta);
                    LogUtil.d(TAG + "_Video_Call", "time_adjust server_stamp:" + timeSyncBean.time_stamp + ",local_stamp:" + local + ",delta:" + timestampDelta);
                } else {
                    LogUtil.d(TAG + "_Video_Call", "time_adjust server_stamp == 0,丢弃此次时间校准");
                }
            }
        });
    }

    public void queryUploadLogs() {
        HttpPresenter.getInstance().logStatusQuery(new HashMap(), new SubscriberListener<LogPattern>() {
            @Override
            public void onNext(LogPattern logPattern) {
                super.onNext(logPattern);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        });
    }

    //获取设备列表
    public static void getDeviceInfo(final HttpListener listener) {
        if (Utils.isEmpty(localVariable.getToken())) {
            return;
        }
        HttpPresenter.getInstance().getDeviceState(new SubscriberListener<DeviceStateBean>() {
            @Override
            public void onNext(DeviceStateBean deviceStateBean) {
                super.onNext(deviceStateBean);
                // The list is cleared first, so a reply with no devices leaves it empty, and that
                // empty list is what gets saved.
                Constants.aui.deviceBeans.clear();
                localVariable.setAssociator(deviceStateBean.associator);
                if (deviceStateBean.timos != null) {
                    for (DeviceBean bean : deviceStateBean.timos) {

                        // status_stamp is read as epoch milliseconds and shown as hour:minute in
                        // the device's default time zone. For example, a stamp falling at 14:05
                        // local time becomes "14:05".
                        Date statusDate = new Date(bean.status_stamp);
                        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
                        bean.updateDate = formatter.format(statusDate);

                        // Each non-empty entry must be a decimal long, because Long.parseLong
                        // throws on anything else. Each entry's full binary form from
                        // Utils.toFullBinaryString is appended in list order, and the joined
                        // string is kept in deviceauth.
                        if (bean.device_auth != null && bean.device_auth.size() > 0) {
                            StringBuilder sb = new StringBuilder();
                            for (int i = 0; i < bean.device_auth.size(); i++) {
                                String da = bean.device_auth.get(i);
                                if (!TextUtils.isEmpty(da)) {
                                    da = Utils.toFullBinaryString(Long.parseLong(da));
                                    sb.append(da);
                                }
                            }
                            bean.deviceauth = sb.toString();
                        }
                    }
                    Constants.aui.deviceBeans.addAll(deviceStateBean.timos);
                }

                Utils.saveUserData(AppContext.getInstance(), Constants.aui, localVariable.getToken());
                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            public void onApiException(ApiException e) {
                super.onApiException(e);
                // On an API error the device list is emptied but not saved, and the listener is
                // not called from here.
                Constants.aui.deviceBeans.clear();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (listener != null) {
                    listener.onFailure();
                }
            }
        });
    }

    /**
     * 拉取游戏状态
     *
     * @param context
     */
    public static void getGameInfo(final Context context, final HttpListener httpListener) {
        final String token = localVariable.getToken();
        if (Utils.isEmpty(token)) {
            return;
        }

        HashMap<String, String> gameJsonMap = new HashMap<>();
        gameJsonMap.put("token", token);

        HttpPresenter.getInstance().gameStatus(gameJsonMap, new SubscriberListener<GameBeanList>() {
            @Override
            public void onNext(GameBeanList gameBeanList) {
                super.onNext(gameBeanList);
                ArrayList<GameBean> tempList = new ArrayList<>();
                if (gameBeanList != null && gameBeanList.statuses != null) {
                    Constants.aui.gameBeans.clear();
                    for (GameBean tempBean : gameBeanList.statuses) {
                        //名字和头像特殊处理
                        tempBean.setUsername(FamilyUtils.getUserName(tempBean.getUserid()));
                        tempBean.setUsericon(FamilyUtils.getUserIcon(tempBean.getUserid()));
                        tempBean.setOnline(FamilyUtils.getIfOnline(tempBean.getUserid()));
                        tempList.add(tempBean);
                        Constants.aui.gameBeans.add(tempBean);
                    }
                }

                // When the reply or its statuses list is null, the shared gameBeans list keeps its
                // old contents, and the listener still gets an empty list.
                if (httpListener != null) {
                    httpListener.onSuccess(tempList);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (httpListener != null) {
                    httpListener.onFailure();
                }
            }
        });
    }

    //获取用户信息
    public static void getUserInfo(Context context, final boolean isBind, final String userid) {
        if (Utils.isEmpty(localVariable.getToken())) {
            return;
        }
        FamilyHttpManager.getUserInfo(new HttpListener() {
            @Override
            public void onSuccess(Object... objs) {
                // The broadcast is sent only when FamilyHttpManager reports exactly one non-null
                // result. Failures are ignored, and nothing is broadcast.
                if (objs != null && objs.length == 1 && objs[0] != null) {

                    Intent intent = new Intent();
                    if (isBind) {
                        intent.setAction("com.evrovan.x1.action.bind.member");
                    } else {
                        intent.setAction("com.evrovan.x1.action.unbind.member");
                    }

                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("user_id", userid);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    intent.putExtra("DATA", jsonObject.toString());
                    LocalBroadcastManager.getInstance(AppContext.getContext()).sendBroadcast(intent);
                }

            }

            @Override
            public void onFailure(Object... objs) {
            }
        });
    }

    /**
     * Holds a callback for forced and optional update prompts; the methods shown here never call
     * it.
     */
    public static showListener showListener;

    /**
     * Fetches the remote config, compares its version codes with the copy stored earlier, saves
     * the new copy, and then hands it to VersionNotify and the listener. No token is needed for
     * this call.
     */
    public static void getConfigInfo(final Context context, final HttpListener listener) {
        HashMap<String, String> familyPluginMap = new HashMap<>();
        familyPluginMap.put("app_version", "" + Utils.getVersionCode(context));
        familyPluginMap.put("partner_id", "0");
        familyPluginMap.put("platform", "android");
        familyPluginMap.put("system_version", android.os.Build.VERSION.RELEASE);

        HttpPresenter.getInstance().getConfigInfo(familyPluginMap, new SubscriberListener<ConfigInfoBean>() {
            @Override
            public void onNext(ConfigInfoBean configInfoBean) {
                super.onNext(configInfoBean);
                if (configInfoBean == null) {
                    LogUtil.e("configInfoBean == null!");
                    return;
                }
                if (configInfoBean.androidV != null) {
                    // The stored copy has to be read before saveConfigData runs further down;
                    // otherwise the new config would only be compared with itself.
                    ConfigInfoBean cibLocal = SaveOrReadUtil.readConfigData();
                    // Despite its name, this holds the newly fetched versionCode. An empty or
                    // missing code counts as 0.
                    String local = configInfoBean.androidV.versionCode;
                    int localVCode = 0;
                    if (!Utils.isEmpty(local)) {
                        localVCode = Integer.parseInt(local);
                    }

                    String fCode = configInfoBean.androidV.manualUpdateCode;
                    int forceVCode = 0;
                    if (!Utils.isEmpty(fCode)) {
                        forceVCode = Integer.parseInt(fCode);
                    }
                    if (cibLocal != null && cibLocal.androidV != null) {
                        String cbLocal = cibLocal.androidV.versionCode;
                        int cbLocalCodr = 0;
                        if (!Utils.isEmpty(cbLocal)) {
                            cbLocalCodr = Integer.parseInt(cbLocal);
                        }

                        // The notify flags are reset when the stored code is below either new
                        // code. For example, stored 10 with fetched versionCode 12 clears both
                        // flags, while stored 12 with codes 12 and 11 leaves them alone. With no
                        // stored copy, nothing is reset.
                        if (cbLocalCodr < localVCode || cbLocalCodr < forceVCode) {
                            localVariable.setHomeNotify(false);
                            localVariable.setSetUpNotify(false);
                        }
                    }
                }
                // The config is saved and passed on even when androidV is null.
                SaveOrReadUtil.saveConfigData(context, configInfoBean);
                VersionNotify.getInstance().setCib(configInfoBean);
                if (listener != null) {
                    listener.onSuccess(configInfoBean);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (listener != null) {
                    listener.onFailure();
                }
            }
        });
    }

    /**
     * Sends the token to the open-mode endpoint. The listener is told only of success; errors go
     * no further than the base listener.
     */
    public static void setOpenMode(final HttpListener listener) {
        HashMap<String, String> map = new HashMap<>();
        map.put("token", LocalVariable.getInstance().getToken());
        HttpPresenter.getInstance().openModeUrl(map, new SubscriberListener<HttpData>() {
            @Override
            public void onNext(HttpData httpData) {
                super.onNext(httpData);
                listener.onSuccess();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        });

    }

    /**
     * Caches the loading-screen info as JSON in LocalVariable, and then starts downloading its
     * images. Nothing is reported back to the caller.
     */
    public static void getLoadingInfo(final Context context) {
        final HashMap<String, String> gameJsonMap = new HashMap<>();
        gameJsonMap.put("token", localVariable.getToken());

        HttpPresenter.getInstance().getLoadingInfo(gameJsonMap, new SubscriberListener<LoadImgBean>() {
            @Override
            public void onNext(LoadImgBean loadImgBean) {
                super.onNext(loadImgBean);
                if (loadImgBean != null) {
                    localVariable.setLoadingInfo(JsonUtils.toJson(loadImgBean));
                    DownLoadUtil.downLoadImg(loadImgBean);
                }
            }
        });
    }

    /**
     * Updates the shop's default page URLs and group-buy deadline from the server's e-shop config.
     */
    public static void getYouZanDefaultUrl() {
        HttpPresenter.getInstance().eshopConfig(new HashMap<String, String>(), new SubscriberListener<EShopConfigBean>() {
            @Override
            public void onNext(EShopConfigBean eShopConfigBean) {
                super.onNext(eShopConfigBean);
                // A missing or empty config leaves both the stored string and the activity's
                // current URLs unchanged.
                if (eShopConfigBean.youzan_sdk_config == null || TextUtils.isEmpty(eShopConfigBean.youzan_sdk_config.toString())) {
                    //如果为空,则保持原样
                } else {
                    localVariable.setYouZanDefaultUrlStr(eShopConfigBean.youzan_sdk_config.toString());

                    // The map is read back from LocalVariable after the raw string was stored, so
                    // the URLs come from LocalVariable's parsed form of that same string.
                    HashMap<String, String> urls = localVariable.getYouZanDefaultUrl();
                    if (urls != null && urls.size() > 0) {
                        // Each URL is replaced only when its key is present and non-blank; any
                        // other key keeps its existing value.
                        if (urls.containsKey("shopping_cart") && !StringUtils.isBlank(urls.get("shopping_cart"))) {
                            YouzanClientActivity.TRADECART_URL = urls.get("shopping_cart");
                        }
                        if (urls.containsKey("customer_service") && !StringUtils.isBlank(urls.get("customer_service"))) {
                            YouzanClientActivity.CUSTOMMER_SERVICE = urls.get("customer_service");
                        }
                        if (urls.containsKey("order") && !StringUtils.isBlank(urls.get("order"))) {
                            YouzanClientActivity.ORDERS_ALL_URL = urls.get("order");
                        }
                        if (urls.containsKey("coupon") && !StringUtils.isBlank(urls.get("coupon"))) {
                            YouzanClientActivity.COUPONS = urls.get("coupon");
                        }
                    }
                }
                if (eShopConfigBean.group_buy_countdown > 0) {
                    // The countdown is given in seconds and stored as an absolute deadline in
                    // epoch milliseconds. For example, 3600 becomes now + 3,600,000. A value of
                    // zero or less leaves the previous deadline as it was.
                    YouzanClientActivity.COUNT_DOWN = System.currentTimeMillis() + eShopConfigBean.group_buy_countdown * 1000;
                }
            }
        });
    }

    /**
     * 获取服务器缓存的当天某台设备的位置轨迹点
     */
    public static void getBabyTrace(final String date, final String baby_id, String token, final HttpListener listener) {
        HashMap<String, String> locationJsonMap = new HashMap<>();
        locationJsonMap.put("date", date);
        locationJsonMap.put("baby_id", baby_id);
        locationJsonMap.put("token", token);
        LogUtil.d(TAG, "getBabyTrace:" + locationJsonMap.toString());
        HttpPresenter.getInstance().getTrack(locationJsonMap, new SubscriberListener<BabyTrace>() {
            @Override
            public void onNext(BabyTrace babyTrace) {
                super.onNext(babyTrace);
                // The trace is cached as JSON under the date and baby_id pair, so each day of each
                // device has its own entry.
                localVariable.setBabyTrace(date, baby_id, JsonUtils.toJson(babyTrace));
                if (listener != null) {
                    listener.onSuccess(babyTrace);
                }

            }

            @Override
            public void onApiException(ApiException e) {
                super.onApiException(e);
                if (listener != null) {
                    // API failures pass the server's code and message to the listener. Other
                    // errors are only handled by the base listener.
                    listener.onFailure(e.getCode(), e.getMsg());
                }
            }
        });
    }

    /**
     * Uploads the user's own position and gets back the shared location list. source is sent as
     * given and also logged.
     */
    public static void getTeemoSync(final String source, final HttpListener listener) {
        LogUtil.d("getTeemoSync " + source);
        if (StringUtils.isEmpty(localVariable.getToken())) {
            LogUtil.e("token == null!");
            return;
        }

        String fId = Constants.aui.familyId;
        // A family id that has not been loaded yet is sent as "0".
        if (fId == null) {
            fId = "0";
        }

        String position = localVariable.getSelfPosition(localVariable.getLocalUserId());
        final HashMap<String, String> tempMap = new HashMap<>();
        tempMap.put("family_id", fId);
        tempMap.put("source", source);
        // The position is read for the local user id and sent in the form produced by
        // Utils.encryptWatch.
        tempMap.put("data", Utils.encryptWatch(position));
        tempMap.put("token", localVariable.getToken());

        HttpPresenter.getInstance().getTeemoSync(tempMap, new SubscriberListener<GeoBeanList>() {
            @Override
            public void onNext(GeoBeanList geoBeanList) {
                super.onNext(geoBeanList);
                try {
                    // A reply with no geos counts as a failure with code -1 and an empty message,
                    // so the listener always gets exactly one callback.
                    if (geoBeanList.geos != null) {
                        ArrayList<PositionBean> publicInfos = JsonPackHttpResPonseHandler.parseLocationSYNCInfo(geoBeanList.geos);
                        if (listener != null) {
                            listener.onSuccess(publicInfos);
                        }
                    } else if (listener != null) {
                        listener.onFailure(-1, "");
                    }
                } catch (JsonSyntaxException e) {
                    LogUtil.e(TAG, e.getMessage(), e);
                    if (listener != null) {
                        listener.onFailure(-1, e.getLocalizedMessage());
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (listener != null) {
                    listener.onFailure(-1, e.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Tells the server about the logout; the caller gets no result.
     */
    public static void logout() {
        HashMap<String, String> tempMap = new HashMap<>();
        tempMap.put("token", localVariable.getToken());

        HttpPresenter.getInstance().logout(tempMap, new SubscriberListener<HttpData>() {
            @Override
            public void onNext(HttpData httpData) {
                super.onNext(httpData);
                // The cached user data is replaced with a fresh AllUserInfo only when the reply
                // code is 200; on any other code or an error the old data stays in memory.
                if (httpData.getCode() == 200) {
                    Constants.aui = new AllUserInfo();
                }
            }
        });
    }

    /**
     * Fetches ring and alarm lists for the stored family, optionally narrowed to one baby, and
     * saves each list under the family id.
     */
    public static void getAlarmRingList(String baby_id, final HttpListener listener) {
        HashMap<String, String> tempMap = new HashMap<>();
        // With a null baby_id, the key is left out of the request entirely rather than sent empty.
        if (baby_id != null) {
            tempMap.put("baby_id", baby_id);
        }
        tempMap.put("family_id", localVariable.getLocalFamilyId());
        tempMap.put("token", localVariable.getToken());

        HttpPresenter.getInstance().getAlarmRingList(tempMap, new SubscriberListener<AlarmRingInfos>() {
            @Override
            public void onNext(AlarmRingInfos alarmRingInfos) {
                super.onNext(alarmRingInfos);
                if (alarmRingInfos.rings != null) {
                    // Rings are saved with a null sub-key and alarms under "alarm_ring". A list
                    // missing from the reply leaves its stored copy as it was.
                    SaveOrReadUtil.saveAlarmRingInfoBean(AppContext.getInstance(), new ArrayList(alarmRingInfos.rings), localVariable.getLocalFamilyId(), null);
                }
                if (alarmRingInfos.alarms != null) {
                    SaveOrReadUtil.saveAlarmRingInfoBean(AppContext.getInstance(), new ArrayList(alarmRingInfos.alarms), localVariable.getLocalFamilyId(), "alarm_ring");
                }
                if (listener != null) {
                    listener.onSuccess(alarmRingInfos);
                }
            }
        });
    }

    /**
     * Callback for update prompts; isSetUp tells the receiver which screen the prompt belongs to.
     */
    public interface showListener {
        void forceUpdate(boolean isSetUp);

        void unForceUpdate(boolean isSetUp);
    }
}
