/*
 * Groups device-related server calls for a watch: a confirm dialog that triggers shutdown or
 * unbind, firmware version checks and upgrades, watch setting switches, SOS, push toggles,
 * feature-support flags and the watch app list. Each call builds a HashMap of string parameters,
 * usually with the token from the inherited lv or from LocalVariable. It passes the map to
 * HttpPresenter with a SubscriberListener that reports to an optional HttpListener, shows a toast,
 * or writes a cache. Some methods read back what others cache, such as feature support and
 * firmware stamps. Others mutate shared static state in Constants (aui.members, aui.deviceBeans,
 * btcb).
 */
package com.evrovan.upd.x1.dataManager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.BindTimoConfirmBean;
import com.evrovan.upd.x1.bean.DeviceBean;
import com.evrovan.upd.x1.bean.FirmwareVersionRespBean;
import com.evrovan.upd.x1.bean.InstallAppsBean;
import com.evrovan.upd.x1.bean.PushInfoBean;
import com.evrovan.upd.x1.bean.SOSInfo;
import com.evrovan.upd.x1.bean.TimoFeatureSupportBean;
import com.evrovan.upd.x1.bean.WatchSettingBean;
import com.evrovan.upd.x1.database.ContactDao;
import com.evrovan.upd.x1.http.ApiException;
import com.evrovan.upd.x1.http.Converter.HttpPresenter;
import com.evrovan.upd.x1.http.JsonPackHttpResPonseHandler;
import com.evrovan.upd.x1.http.entity.HttpData;
import com.evrovan.upd.x1.http.utils.subscribers.SubscriberListener;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.HttpUtils;
import com.evrovan.upd.x1.utils.JsonUtils;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.SaveOrReadUtil;
import com.evrovan.upd.x1.utils.StringUtils;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.TracLog;
import com.evrovan.upd.x1.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class OtherFunctionHttpManager extends BaseHttpManager {
    /**
     * The fully qualified class name, used as the log tag for LogUtil calls.
     */
    private static final String TAG = OtherFunctionHttpManager.class.getName();

    public static void showDialog(final Context context, String msg, int msgid, final int operation, final View shutdownView, final String user_id) {

        // The dialog is shown first, and then its window content is replaced with the handledialog
        // layout. That is why the ok and cancle views are looked up on the window and not on the
        // inflated view.
        final AlertDialog dlg = new AlertDialog.Builder(context).create();
        dlg.show();
        Window window = dlg.getWindow();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.handledialog, null);
        TextView message = (TextView) view.findViewById(R.id.content);
        // A non-null msg wins over msgid. If msg is null and msgid is 0, the content view keeps
        // whatever text the layout defines.
        if (msg != null) {
            message.setText(msg);
        } else if (msgid != 0) {
            message.setText(msgid);
        }
        window.setContentView(view);
        // 设置窗口里控件的点击事件
        TextView ok = (TextView) window.findViewById(R.id.ok);
        ok.setText(R.string.dialog_btn_yes);
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // operation 1 logs the click and starts a shutdown. Operation 2 unbinds. Any other
                // value just dismisses the dialog.
                if (operation == 1) {
                    TracLog.opClick("setting", "settingshutdown");
                    shutDown(context, shutdownView, user_id);
                } else if (operation == 2) {
                    unBind(context, user_id);
                }

                dlg.dismiss();
            }
        });
        // 设置窗口里控件的点击事件
        TextView cancle = (TextView) window.findViewById(R.id.cancle);
        cancle.setText(R.string.dialog_btn_no);
        cancle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dlg.cancel();
            }
        });
    }

    private static void shutDown(Context context, final View shutdownView, final String user_id) {
        // The view is made visible before the request is sent, and this method never hides it
        // again. A successful reply produces no toast. A non-200 reply toasts only when its
        // message is non-blank.
        shutdownView.setVisibility(View.VISIBLE);
        HashMap<String, String> params = new HashMap<>();
        params.put("token", lv.getToken());
        params.put("user_id", user_id);
        HttpPresenter.getInstance().shutdown(params, new SubscriberListener<HttpData>() {
            @Override
            public void onNext(HttpData timoConfirmReceive) {
                super.onNext(timoConfirmReceive);
                if (timoConfirmReceive.getCode() != 200 && StringUtils.isNotBlank(timoConfirmReceive.getMessage())) {
                    ToastUtil.showShort(timoConfirmReceive.getMessage());
                }
            }
        });

    }

    private static void unBind(Context context, final String user_id) {
        HashMap<String, String> params = new HashMap<>();
        // The app version code and the current time in milliseconds are sent as strings along with
        // the token. A code of 200 removes the local contact entry for this watch. Any other code
        // toasts the server message, or a fixed fallback text when that message is blank.
        params.put("app_version", "" + Utils.getVersionCode(context));
        params.put("stamp", "" + System.currentTimeMillis());
        params.put("token", LocalVariable.getInstance().getToken());
        params.put("user_id", user_id);
        HttpPresenter.getInstance().unBind(params, new SubscriberListener<HttpData>() {
            @Override
            public void onNext(HttpData retryConfirmResp) {
                super.onNext(retryConfirmResp);
                if (retryConfirmResp.getCode() == 200) {
                    ContactDao.getInstance().delContactForTimo(user_id);
                } else {
                    ToastUtil.showShort(StringUtils.isNotBlank(retryConfirmResp.getMessage()) ? retryConfirmResp.getMessage() : "解除绑定操作失败");
                }
            }
        });
    }

    public static void getDeviceInfo(HttpListener httpListener) {
        HttpUtils.getDeviceInfo(httpListener);
    }

    /**
     * Sends one parameter per known device, keyed by its user_id, holding the firmwareLastStamp of
     * the first cached version entry. The value is 0 when there is no cache, no entry for that
     * user, or an empty list. For example, devices u1 (cached stamp 1500) and u2 (nothing cached)
     * give {token, u1:"1500", u2:"0"}.
     */
    public static void getFrimwareVertion(final HttpListener httpListener) {
        HashMap<String, ArrayList<DeviceBean.FirmWareVersion>> hashMap = SaveOrReadUtil
                .readFirmWareVersionData(BaseHttpManager.context, lv.getToken());

        HashMap<String, String> param = new HashMap<>();
        param.put("token", LocalVariable.getInstance().getToken());
        for (int i = 0; i < Constants.aui.deviceBeans.size(); i++) {
            long lastStamp = 0;
            if (hashMap != null) {
                if (hashMap.containsKey(Constants.aui.deviceBeans.get(i).user_id)) {
                    ArrayList<DeviceBean.FirmWareVersion> cachedVersions = hashMap.get(Constants.aui.deviceBeans.get(i).user_id);
                    if (cachedVersions != null && cachedVersions.size() > 0) {
                        lastStamp = hashMap.get(Constants.aui.deviceBeans.get(i).user_id).get(0).firmwareLastStamp;
                    }

                }
            }

            param.put(Constants.aui.deviceBeans.get(i).user_id, "" + lastStamp);
        }

        HttpPresenter.getInstance().firmwareVersion(param, new SubscriberListener<FirmwareVersionRespBean>() {
            @Override
            public void onNext(FirmwareVersionRespBean resp) {
                super.onNext(resp);
                // Parsing uses the context inherited from BaseHttpManager, because this method
                // takes no context of its own.
                JsonPackHttpResPonseHandler.parseFirmwareVersionInfo(resp, context);
                if (httpListener != null) {
                    httpListener.onSuccess();

                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // Failures here are only logged. The listener gets no onFailure, so callers
                // waiting on it are not notified of network errors.
                LogUtil.e(TAG, e.getMessage(), e);
            }
        });
    }

    /**
     * Code 200 reports onSuccess(""). Any other code reports onFailure("") with a toast, but only
     * when the reply message is non-empty. An empty message on a non-200 reply calls no listener
     * method.
     */
    public static void updateVersion(final String user_id, final DeviceBean deviceBean, final HttpListener listener) {
        HashMap<String, String> param = new HashMap<>();
        param.put("token", LocalVariable.getInstance().getToken());
        param.put("user_id", user_id);
        HttpPresenter.getInstance().firmwareUpdate(param, new SubscriberListener<HttpData>() {
            @Override
            public void onNext(HttpData resp) {
                super.onNext(resp);
                try {
                    int code = resp.getCode();
                    if (code == 200) {
                        if (listener != null) {
                            listener.onSuccess("");
                        }
                    } else {
                        if (!TextUtils.isEmpty(resp.getMessage())) {
                            String prompt = resp.getMessage();
                            // Code 1007 for the listed product versions (M2, M2C, the Joy2 group,
                            // M2D, G1, JOY) replaces the server text with a fixed prompt asking to
                            // charge the watch above 50% before upgrading. Other products keep the
                            // server message.
                            if (code == 1007) {
                                if (deviceBean.product_version == Constants.ProductionVersionType.M2.getValue()
                                        || deviceBean.product_version == Constants.ProductionVersionType.M2C.getValue()
                                        || Constants.isJoy2Group(deviceBean.product_version)
                                        || deviceBean.product_version == Constants.ProductionVersionType.M2D.getValue()
                                        || deviceBean.product_version == Constants.ProductionVersionType.G1.getValue()
                                        || deviceBean.product_version == Constants.ProductionVersionType.JOY.getValue()) {
                                    prompt = "手表电量大于50%才能升级，请先充电";
                                }
                            }
                            ToastUtil.showShort(prompt);
                            if (listener != null) {
                                listener.onFailure("");
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception thrown while handling the reply, such as a null deviceBean
                    // reaching the product check, is turned into a failure callback.
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onFailure("");
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (listener != null) {
                    listener.onFailure("");
                }
                // A transport error both notifies the listener and shows the generic
                // network-failure toast.
                ToastUtil.showShort(R.string.netfail);
            }
        });
    }

    /**
     * Handles a watch being unbound: it resets Constants.btcb and marks every member with this
     * user_id as binded "0". It then drops the device from local family data and refreshes user
     * info. Finally it finishes the activity with RESULT_OK. user_id must be non-null, since
     * equals is called on it.
     */
    public static void reciveFeed(final Activity activity, final String user_id) {

        //将该成员标记为未绑定

        Constants.btcb = new BindTimoConfirmBean();
        if (Constants.aui.members != null && Constants.aui.members.size() > 0) {
            for (int index = 0; index < Constants.aui.members.size(); index++) {
                if (user_id.equals(Constants.aui.members.get(index).user_id)) {
                    Constants.aui.members.get(index).binded = "0";
                }
            }
        }

        //从本地去掉该设备数据
        FamilyUtils.removeDevice(user_id);
        HttpUtils.getUserInfo(activity);

        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    /**
     * 获取拨打电话鉴权url
     *
     * @param user_id  id
     * @param listener 监听
     */
    public static void phoneMonitor(String user_id, final HttpListener listener) {
        // The raw HttpData is passed to the listener whatever its code. Both callbacks call the
        // listener without a null check, so callers must supply one.
        HashMap<String, String> map = new HashMap<>();
        map.put("token", LocalVariable.getInstance().getToken());
        map.put("user_id", user_id);
        HttpPresenter.getInstance().phoneMonitorUrl(map, new SubscriberListener<HttpData>() {
            @Override
            public void onNext(HttpData httpData) {
                super.onNext(httpData);
                listener.onSuccess(httpData);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                listener.onFailure(e);
            }
        });
    }

    public static void getSocialWitchs(String user_id, final HttpListener listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", lv.getToken());
        params.put("user_id", user_id);
        // No onError override is present, so transport failures get only the SubscriberListener
        // default handling and the listener hears nothing. onNext calls the listener without a
        // null check.
        HttpPresenter.getInstance().socialGetSwitchs(params, new SubscriberListener<WatchSettingBean>() {

            @Override
            public void onNext(WatchSettingBean bean) {
                super.onNext(bean);
                listener.onSuccess(bean);
            }

            @Override
            public void onApiException(@NotNull ApiException apiException) {
                super.onApiException(apiException);
                ToastUtil.showShort(apiException.getMsg());
            }
        });
    }

    public static void TimoConfigSet(String switchName, int status, String user_id, int test, final HttpListener listener) {
        // Wraps one switch into a JSON object, for example ("cloud_image", 1) gives
        // {"cloud_image":1}, and sends it as the "setting" string together with the test flag. A
        // JSONException is rethrown unchecked. Any onNext counts as success. An API exception
        // passes its code and message to onFailure.
        JSONObject setting = new JSONObject();
        try {
            setting.put(switchName, status);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        HashMap<String, String> params = new HashMap<>();

        params.put("token", lv.getToken());
        params.put("user_id", user_id);
        params.put("setting", setting.toString());
        params.put("test", String.valueOf(test));
        LogUtil.e(TAG, "TimoConfigSet params=====" + setting.toString());
        HttpPresenter.getInstance().watchSettingsSet(params, new SubscriberListener() {
            @Override
            public void onNext(Object o) {
                super.onNext(o);
                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            public void onApiException(@NotNull ApiException apiException) {
                super.onApiException(apiException);
                if (listener != null) {
                    listener.onFailure(apiException.getCode(), apiException.getMsg());
                }
            }
        });
    }

    public static void TimoConfigSet(@NotNull HashMap<String, Object> paramItems, @NotNull String user_id, @NotNull int test, @NotNull final HttpListener listener) {
        // Puts every map entry into one JSON object, so several switches change in a single
        // request. An empty map sends "{}". Otherwise this behaves the same as the single-switch
        // overload.
        JSONObject setting = new JSONObject();
        try {
            for (Map.Entry<String, Object> entry : paramItems.entrySet()) {
                setting.put(entry.getKey(), entry.getValue());
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        HashMap<String, String> params = new HashMap<>();

        params.put("token", lv.getToken());
        params.put("user_id", user_id);
        params.put("setting", setting.toString());
        params.put("test", String.valueOf(test));
        LogUtil.e(TAG, "TimoConfigSet params=====" + setting.toString());
        HttpPresenter.getInstance().watchSettingsSet(params, new SubscriberListener() {
            @Override
            public void onNext(Object o) {
                super.onNext(o);
                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            public void onApiException(@NotNull ApiException apiException) {
                super.onApiException(apiException);
                if (listener != null) {
                    listener.onFailure(apiException.getCode(), apiException.getMsg());
                }
            }
        });
    }

    /**
     * Code 200 reports success. A non-200 reply shows a toast and reports failure only when its
     * message is non-blank. A blank message on a non-200 reply calls no listener method. Transport
     * errors always report onFailure.
     */
    public static void SOSControl(int switchType, final HttpListener listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", lv.getToken());
        params.put("sos_switch", switchType + "");
        HttpPresenter.getInstance().sosControl(params, new SubscriberListener<HttpData>() {
            @Override
            public void onNext(HttpData resp) {
                super.onNext(resp);
                if (resp.getCode() == 200) {
                    if (listener != null) {
                        listener.onSuccess();
                    }

                } else {
                    if (StringUtils.isNotBlank(resp.getMessage())) {
                        ToastUtil.showShort(resp.getMessage());
                        if (listener != null) {
                            listener.onFailure();
                        }
                    }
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
     * On success the listener receives only the sos_switch field. An API exception toasts a
     * non-blank message and does not call the listener. A transport error calls onFailure.
     */
    public static void getSosInfo(final HttpListener httpListener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", lv.getToken());
        HttpPresenter.getInstance().sosInfo(params, new SubscriberListener<SOSInfo>() {
            @Override
            public void onNext(SOSInfo sosInfo) {
                super.onNext(sosInfo);
                if (httpListener != null) {
                    httpListener.onSuccess(sosInfo.sos_switch);
                }
            }

            @Override
            public void onApiException(@NotNull ApiException apiException) {
                super.onApiException(apiException);
                if (StringUtils.isNotBlank(apiException.getMsg())) {
                    ToastUtil.showShort(apiException.getMsg());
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

    public static void getPushControl() {
        HashMap<String, String> params = new HashMap<>();
        // The request carries no parameters, not even a token. Each push flag is saved only when
        // it is non-zero, so a reply of 0 leaves the previously stored value unchanged.
        HttpPresenter.getInstance().newsPushInfo(params, new SubscriberListener<PushInfoBean>() {

            @Override
            public void onNext(PushInfoBean pushInfoBean) {
                super.onNext(pushInfoBean);
                if (pushInfoBean.kankan_push != 0) {
                    lv.saveIntSP("key_news_push_control", pushInfoBean.kankan_push);
                }
                if (pushInfoBean.feedback_push != 0) {
                    lv.saveIntSP("key_shop_push_control", pushInfoBean.feedback_push);
                }
            }

            @Override
            public void onApiException(@NotNull ApiException apiException) {
                super.onApiException(apiException);
                ToastUtil.showShort(apiException.getMsg());
            }
        });
    }

    public static void newsPushControl(int newsPush, final HttpListener listener) {
        HashMap<String, String> params = new HashMap<>();
        // Only kankan_push is sent. A non-200 reply calls no listener method. A transport error
        // toasts the exception message and reports failure.
        params.put("kankan_push", String.valueOf(newsPush));
        params.put("token", lv.getToken());
        HttpPresenter.getInstance().newsPushConfig(params, new SubscriberListener<HttpData<Object>>() {
            @Override
            public void onNext(HttpData<Object> retryConfirmResp) {
                super.onNext(retryConfirmResp);
                if (retryConfirmResp.getCode() == 200) {
                    if (listener != null) {
                        listener.onSuccess();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                ToastUtil.showShort(e.getMessage());
                if (listener != null) {
                    listener.onFailure();
                }
            }
        });
    }

    public static void shoppingPushControl(int shoppingPush, final HttpListener listener) {
        HashMap<String, String> params = new HashMap<>();
        // Uses the same newsPushConfig call as newsPushControl, but sends feedback_push. In
        // onError the listener is called without a null check, and the generic network-failure
        // toast is shown.
        params.put("feedback_push", String.valueOf(shoppingPush));
        params.put("token", lv.getToken());
        HttpPresenter.getInstance().newsPushConfig(params, new SubscriberListener<HttpData<Object>>() {
            @Override
            public void onNext(HttpData<Object> retryConfirmResp) {
                super.onNext(retryConfirmResp);
                if (retryConfirmResp.getCode() == 200) {
                    if (listener != null) {
                        listener.onSuccess();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                listener.onFailure();
                ToastUtil.showShort(R.string.netfail);
            }
        });
    }

    public static void getFeaturesSupport(String user_id, final HttpListener listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", lv.getToken());
        params.put("user_id", user_id);
        HttpPresenter.getInstance().featureSupport(params, new SubscriberListener<TimoFeatureSupportBean>() {
            @Override
            public void onNext(TimoFeatureSupportBean bean) {
                super.onNext(bean);
                // The bean is cached per user_id before it is delivered, so
                // getCacheTimoFeatureSupport can later rebuild it. No error callbacks are
                // overridden, so failures never reach the listener.
                lv.saveTimoFeatureSupport(user_id, bean);
                if (listener != null) {
                    listener.onSuccess(bean);
                }
            }
        });
    }

    /**
     * Starts from a default TimoFeatureSupportBean and copies in each of seven int keys present in
     * the cached JSON. Missing keys keep their defaults. Malformed JSON or a non-int value stops
     * copying at that key, and fields set before it are kept. For example, a cache of
     * {"habit":1,"cloud_image":0} sets those two and leaves the rest at default.
     */
    public static TimoFeatureSupportBean getCacheTimoFeatureSupport(String user_id) {
        TimoFeatureSupportBean timoSupport = new TimoFeatureSupportBean();
        if (!Utils.isEmpty(lv.getTimoFeatureSupport(user_id))) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(lv.getTimoFeatureSupport(user_id));
                LogUtil.e(TAG, "getCacheTimoSupport===" + jsonObject.toString());
                if (jsonObject.has("sliced_classroom_mode")) {
                    timoSupport.setSliced_classroom_mode(jsonObject.getInt("sliced_classroom_mode"));
                }
                if (jsonObject.has("auto_answer_call")) {
                    timoSupport.setAuto_answer_call(jsonObject.getInt("auto_answer_call"));
                }
                if (jsonObject.has("scene_holiday_switch")) {
                    timoSupport.setScene_holiday_switch(jsonObject.getInt("scene_holiday_switch"));
                }
                if (jsonObject.has("cloud_image")) {
                    timoSupport.setCloud_image(jsonObject.getInt("cloud_image"));
                }
                if (jsonObject.has("super_listen")) {
                    timoSupport.setSuper_listen(jsonObject.getInt("super_listen"));
                }
                if (jsonObject.has("pet_control")) {
                    timoSupport.setPet_control(jsonObject.getInt("pet_control"));
                }
                if (jsonObject.has("habit")) {
                    timoSupport.setHabit(jsonObject.getInt("habit"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return timoSupport;
    }

    public static void getAppstoreList(final String user_id, final HttpListener listener) {
        HashMap<String, String> par = new HashMap<>();

        par.put("token", lv.getToken());
        par.put("user_id", user_id);
        // app_type_id "-1" is sent as a fixed value. The installed_apps list is cached as JSON, or
        // as an empty string when the reply or the list is absent. Callers of the cache therefore
        // see "" for "no apps".
        par.put("app_type_id", "-1");
        HttpPresenter.getInstance().appGet(par, new SubscriberListener<InstallAppsBean>() {
            @Override
            public void onNext(InstallAppsBean appsBean) {
                super.onNext(appsBean);
                if (appsBean != null && appsBean.installed_apps != null) {
                    lv.saveAppStoreList(user_id, JsonUtils.toJson(appsBean.installed_apps));
                } else {
                    lv.saveAppStoreList(user_id, "");
                }
                // The listener is called whenever the bean is non-null, even if installed_apps is
                // null, so callers may receive a null list.
                if (listener != null && appsBean != null) {
                    listener.onSuccess(appsBean.installed_apps);
                }

            }

            @Override
            public void onApiException(@NotNull ApiException apiException) {
                super.onApiException(apiException);
            }
        });
    }

    /**
     * onNext only calls super, so success is never reported to the listener. Only an API exception
     * calls onFailure with its message, and a non-empty message is also shown as a toast.
     */
    public static void setAppStoreEnable(long appId, int opType, String user_id, final HttpListener listener) {
        HashMap<String, String> par = new HashMap<>();
        par.put("app_id", "" + appId);
        par.put("op_type", "" + opType);
        par.put("user_id", user_id);
        par.put("token", lv.getToken());
        HttpPresenter.getInstance().appSet(par, new SubscriberListener<Object>() {
            @Override
            public void onNext(Object o) {
                super.onNext(o);
            }

            @Override
            public void onApiException(@NotNull ApiException apiException) {
                super.onApiException(apiException);
                String errorMsg = apiException.getMsg();
                if (listener != null) {
                    listener.onFailure(apiException.getMsg());
                }
                if (!TextUtils.isEmpty(errorMsg)) {
                    ToastUtil.showShort(errorMsg);
                }
            }
        });
    }
}
