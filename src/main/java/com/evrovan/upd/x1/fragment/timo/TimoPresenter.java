package com.evrovan.upd.x1.fragment.timo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.app.AppContext;
import com.evrovan.upd.x1.bean.ChatMsgBean;
import com.evrovan.upd.x1.bean.DeviceBean;
import com.evrovan.upd.x1.bean.FirmwareVersionBean;
import com.evrovan.upd.x1.bean.FirmwareVersionRespBean;
import com.evrovan.upd.x1.bean.sport.SportHealthProfileBean;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.http.Converter.HttpPresenter;
import com.evrovan.upd.x1.http.JsonPackHttpResPonseHandler;
import com.evrovan.upd.x1.http.utils.subscribers.SubscriberListener;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.HttpUtils;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.SaveOrReadUtil;
import com.evrovan.upd.x1.utils.Utils;
import com.evrovan.upd.x1.videocall.base.BaseViewer;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The home page's presenter: it listens to the tcp broadcasts (unread chats, red points, bind
 * changes), reloads the devices and checks their firmware on resume, and loads the watch's health
 * profile, asking once for the sharing agreement while it is not given.
 */
public class TimoPresenter implements TimoContact.Presenter {
    private static final String TAG = "TimoPresenter";
    private final TimoContact.View view;
    private final Context context = AppContext.getContext();
    private final LocalVariable lv = LocalVariable.getInstance();
    private BroadcastReceiver receiver;

    public TimoPresenter(TimoContact.View view) {
        this.view = view;
    }

    @Override
    public BaseViewer getView() {
        return view;
    }

    @Override
    public void subscribe() {
        getDeviceInfo();
    }

    @Override
    public void unsubscribe() {
    }

    public void registerReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                String action = intent.getAction();
                if ("com.evrovan.x1.tcp.action.chatnums".equals(action)) {
                    ChatMsgBean cmb = (ChatMsgBean) intent.getSerializableExtra("ChatMsgBean");
                    if (cmb != null && !Utils.isEmpty(cmb.getNotice_type())
                            && (cmb.getNotice_type().equals("userBind") || cmb.getNotice_type().equals("userUnbind"))) {
                        HttpUtils.getUserInfo(context);
                        getDeviceInfo();
                    }
                    view.updateChatNums();
                } else if ("com.evrovan.x1.tcp.action.FEEDBACK".equals(action)) {
                    view.updateChatNums();
                } else if ("com.evrovan.x1.tcp.action.friend_apply".equals(action)
                        || "com.evrovan.x1.tcp.action.healthredpoint".equals(action)
                        || "com.evrovan.x1.smsbox.info".equals(action)) {
                    view.showMorePoint();
                } else if ("com.evrovan.x1.tcp.action.refresh".equals(action)
                        || "com.evrovan.x1.tcp.action.upgrade.progress".equals(action)) {
                    HttpUtils.getUserInfo(context);
                    getDeviceInfo();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.evrovan.x1.tcp.action.chatnums");
        filter.addAction("com.evrovan.x1.tcp.action.healthredpoint");
        filter.addAction("com.evrovan.x1.tcp.action.friend_apply");
        filter.addAction("com.evrovan.x1.smsbox.info");
        filter.addAction("com.evrovan.x1.tcp.action.refresh");
        filter.addAction("com.evrovan.x1.tcp.action.upgrade.progress");
        filter.addAction("com.evrovan.x1.tcp.action.FEEDBACK");
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }

    public void unRegisterReceiver() {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
            receiver = null;
        }
    }

    private void getDeviceInfo() {
        HttpUtils.getDeviceInfo(new HttpListener() {
            @Override
            public void onSuccess(Object... result) {
                getFirmWareVersion(Constants.aui.deviceBeans);
                view.refreshPager();
            }

            @Override
            public void onFailure(Object... result) {
            }
        });
    }

    /** Sends each device's last firmware stamp; the answer is stored, then checked for a prompt. */
    private void getFirmWareVersion(ArrayList<DeviceBean> deviceBeans) {
        if (deviceBeans == null || deviceBeans.size() == 0) {
            return;
        }
        HashMap<String, ArrayList<DeviceBean.FirmWareVersion>> saved = SaveOrReadUtil.readFirmWareVersionData(context, lv.getToken());
        HashMap<String, String> params = new HashMap<>();
        params.put("token", lv.getToken());
        for (DeviceBean device : deviceBeans) {
            long stamp = 0;
            if (saved != null && saved.get(device.user_id) != null && saved.get(device.user_id).size() > 0) {
                stamp = saved.get(device.user_id).get(0).firmwareLastStamp;
            }
            params.put(device.user_id, stamp + "");
        }
        HttpPresenter.getInstance().firmwareVersion(params, new SubscriberListener<FirmwareVersionRespBean>() {
            @Override
            public void onNext(FirmwareVersionRespBean resp) {
                super.onNext(resp);
                JsonPackHttpResPonseHandler.parseFirmwareVersionInfo(resp, context);
                checkFirmwareVersions();
                view.showMorePoint();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                LogUtil.e(TAG, e.getMessage(), e);
            }
        });
    }

    /** Prompts for the first device whose new version asks for an alert not shown before. */
    private void checkFirmwareVersions() {
        if (Constants.aui.deviceBeans == null) {
            return;
        }
        for (DeviceBean device : Constants.aui.deviceBeans) {
            String json = lv.getFirmwareVersion(device.user_id);
            if (Utils.isEmpty(json)) {
                continue;
            }
            FirmwareVersionBean bean = new Gson().fromJson(json, FirmwareVersionBean.class);
            if (!lv.getFirmwareVersionUpdateDialog(device.user_id, bean.getVersion()) && bean.getAlert() == 1) {
                lv.saveFirmwareVersionUpdateDialog(device.user_id, bean.getVersion(), true);
                String content = !Utils.isEmpty(bean.getBrief_updates()) ? bean.getBrief_updates() : bean.getContent();
                view.showUpdateVersion(device.user_id, bean.getVersion(), content);
                break;
            }
        }
    }

    public void getHealthProfile(final String userId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", lv.getToken());
        params.put("user_id", userId);
        HttpPresenter.getInstance().getHealthProfile(params, new SubscriberListener<SportHealthProfileBean>() {
            @Override
            public void onNext(SportHealthProfileBean bean) {
                super.onNext(bean);
                if (bean == null) {
                    return;
                }
                view.refreshHealthData(bean);
                if (bean.agree != 1) {
                    view.showAgreeDialog(false, userId);
                }
            }
        });
    }

    public void agreeProtol(String userId, boolean agree) {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", lv.getToken());
        params.put("user_id", userId);
        params.put("agree", agree ? "1" : "0");
        HttpPresenter.getInstance().updateSportHealthAgreement(params, new SubscriberListener<SportHealthProfileBean>() {
            @Override
            public void onNext(SportHealthProfileBean bean) {
                super.onNext(bean);
                FamilyUtils.getDeviceBean(userId).setAgreeProtol(agree);
                if (bean != null) {
                    view.refreshHealthData(bean);
                }
            }
        });
    }
}
