/*
 * Singleton wrapper around the heytap mcssdk PushManager. register reads the app key and secret
 * from string resources and registers with mPushCallback. When registration succeeds, the callback
 * writes the register id through OppoPushHelper.saveDeviceToken and broadcasts it tagged with the
 * oppo push type name. The callback uses the shared mContext, which register and isSupportOppoPush
 * set, so one of them has to run before a registration result arrives. All other callbacks only
 * log success or failure, with code 0 meaning success.
 */
package com.evrovan.teemo.push.oppo;

import android.content.Context;

import com.heytap.mcssdk.PushManager;
import com.heytap.mcssdk.callback.PushAdapter;
import com.heytap.mcssdk.callback.PushCallback;
import com.heytap.mcssdk.mode.SubscribeResult;
import com.evrovan.teemo.push.PushHelper;
import com.evrovan.teemo.push.PushLogUtils;
import com.evrovan.teemo.pushlibrary.PushActionManager;
import com.evrovan.teemo.pushlibrary.R;

import java.util.Arrays;
import java.util.List;

public class OppoPushWorkder {
    public static final String TAG = "OppoPushWorkder";
    /**
     * Shared between register, isSupportOppoPush and onRegister; the context from the latest of
     * those two calls is the one used for saving and broadcasting.
     */
    public Context mContext;

    private OppoPushWorkder() {
    }

    /**
     * The instance is created when Holder is first touched, which happens on the first getInstance
     * call; JVM class initialisation makes that creation happen once across threads.
     */
    public static OppoPushWorkder getInstance() {
        return Holder.INSTANCE;
    }


    public static class Holder {
        public static OppoPushWorkder INSTANCE = new OppoPushWorkder();
    }

    public void register(Context context) {
        mContext = context;
        // Any exception, such as a missing resource or an SDK error, is logged and swallowed,
        // leaving the app unregistered.
        try {
            // appKey is read here only for the log line; the register call below reads both
            // resources again.
            String appKey = context.getString(R.string.oppo_appkey);
            String appPackageId = mContext.getPackageName();
            PushLogUtils.d(TAG + "_PUSH", "OppoPushWorkder register appKey:" + appKey + ",appPackageId:" + appPackageId + ",Thread:" + Thread.currentThread().getName());

            PushManager.getInstance().register(context, context.getString(R.string.oppo_appkey), context.getString(R.string.oppo_appsecret), mPushCallback);
        } catch (Exception e) {
            e.printStackTrace();
            PushLogUtils.d(TAG + "_PUSH", "OppoPushWorkder register exception:" + e.getLocalizedMessage());
        }
    }


    /**
     * Passes no context, credentials or callback; mContext keeps whatever the last register or
     * isSupportOppoPush call set.
     */
    public void reRegister() {
        PushManager.getInstance().getRegister();
    }

    public boolean isSupportOppoPush(Context context) {
        mContext = context;
        // Also stores the context, so a support check alone gives onRegister a context to use.
        return PushManager.isSupportPush(context);
    }

    // ===================OPPO push相关============================================
    private PushCallback mPushCallback = new PushAdapter() {
        // The token is saved before it is broadcast, and commit is synchronous, so
        // OppoPushHelper.isInit already returns true when receivers get the broadcast. On failure,
        // registerId is logged in place of a message.
        @Override
        public void onRegister(int code, String registerId) {
            if (code == 0) {
                OppoPushHelper.saveDeviceToken(mContext, registerId);
                PushHelper.sendBroadcastDeviceToken(mContext, PushActionManager.PushType.oppo.name(), registerId);
                PushLogUtils.d(TAG + "_PUSH", "注册成功 registerId:" + registerId);
            } else {
                PushLogUtils.d(TAG + "_PUSH", "注册失败 code=" + code + ",msg=" + registerId);
            }
        }

        @Override
        public void onUnRegister(int code) {
            if (code == 0) {
                PushLogUtils.d(TAG + "_PUSH", "注销成功 code=" + code);
            } else {
                PushLogUtils.d(TAG + "_PUSH", "注销失败 code=" + code);
            }
        }

        @Override
        public void onGetAliases(int code, List<SubscribeResult> list) {
            if (code == 0) {
                PushLogUtils.d(TAG + "_PUSH", "获取别名成功 code=" + code + ",msg=" + Arrays.toString(list.toArray()));
            } else {
                PushLogUtils.d(TAG + "_PUSH", "获取别名失败 code=" + code);
            }
        }

        @Override
        public void onSetAliases(int code, List<SubscribeResult> list) {
            if (code == 0) {
                PushLogUtils.d(TAG + "_PUSH", "设置别名成功 code=" + code + ",msg=" + Arrays.toString(list.toArray()));
            } else {
                PushLogUtils.d(TAG + "_PUSH", "设置别名失败 code=" + code);
            }
        }

        @Override
        public void onUnsetAliases(int code, List<SubscribeResult> list) {
            if (code == 0) {
                PushLogUtils.d(TAG + "_PUSH", "取消别名成功 code=" + code + ",msg=" + Arrays.toString(list.toArray()));
            } else {
                PushLogUtils.d(TAG + "_PUSH", "取消别名失败 code=" + code);
            }
        }

        @Override
        public void onSetTags(int code, List<SubscribeResult> list) {
            if (code == 0) {
                PushLogUtils.d(TAG + "_PUSH", "设置标签成功 code=" + code + ",msg=" + Arrays.toString(list.toArray()));
            } else {
                PushLogUtils.d(TAG + "_PUSH", "设置标签失败 code=" + code);
            }
        }

        @Override
        public void onUnsetTags(int code, List<SubscribeResult> list) {
            if (code == 0) {
                PushLogUtils.d(TAG + "_PUSH", "取消标签成功 code=" + code + ",msg=" + Arrays.toString(list.toArray()));
            } else {
                PushLogUtils.d(TAG + "_PUSH", "取消标签失败  code=" + code);
            }
        }

        @Override
        public void onGetTags(int code, List<SubscribeResult> list) {
            if (code == 0) {
                PushLogUtils.d(TAG + "_PUSH", "获取标签成功 code=" + code + ",msg=" + Arrays.toString(list.toArray()));
            } else {
                PushLogUtils.d(TAG + "_PUSH", "获取标签失败 code=" + code);
            }
        }

        @Override
        public void onGetPushStatus(int code, int status) {
            // Logged as normal only when both code and status are 0; any other pair, such as code
            // 0 with status 1, is logged as an error.
            if (code == 0 && status == 0) {
                PushLogUtils.d(TAG + "_PUSH", "Push状态正常 code=" + code + ",status=" + status);
            } else {
                PushLogUtils.d(TAG + "_PUSH", "Push状态错误 code=" + code + ",status=" + status);
            }
        }

        @Override
        public void onGetNotificationStatus(int code, int status) {
            if (code == 0 && status == 0) {
                PushLogUtils.d(TAG + "_PUSH", "通知状态正常 code=" + code + ",status=" + status);
            } else {
                PushLogUtils.d(TAG + "_PUSH", "通知状态错误 code=" + code + ",status=" + status);
            }
        }

        @Override
        public void onSetPushTime(int code, String result) {
            // Logs code and result whatever their values, with no success branch.
            PushLogUtils.d(TAG + "_PUSH", "SetPushTime code=" + code + ",result:" + result);
        }
    };


}
