/*
 * Keeps one HMS API client for the app and drives its connection. initHMSClient builds and
 * connects the client on its first call, and onConnected then requests the push token and push
 * state on background threads. A suspended connection or a disconnected client triggers a
 * reconnect through the last Activity passed in. The instance is created once in a static
 * initializer, and all callbacks share the client and the weak Activity reference. Methods other
 * than initHMSClient and doDisconnect dereference client, which stays null until initHMSClient has
 * run.
 */
package com.evrovan.teemo.push.huawei;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.ResultCallback;
import com.huawei.hms.support.api.push.HuaweiPush;
import com.huawei.hms.support.api.push.TokenResult;
import com.evrovan.teemo.push.PushConstant;
import com.evrovan.teemo.push.PushLogUtils;
import com.evrovan.teemo.pushlibrary.R;

import java.lang.ref.WeakReference;

public class HMSWorker implements HuaweiApiClient.ConnectionCallbacks, HuaweiApiClient.OnConnectionFailedListener {

    public static final String TAG = "HMSWorker";
    private static HMSWorker instance;
    private HuaweiApiClient client;
    /**
     * Bound to the main looper so failure handling posted from the connection callback runs on the
     * UI thread.
     */
    private Handler handler;
    /**
     * Weak so a destroyed Activity can be collected; once it is, every reconnect path silently
     * skips connect.
     */
    private WeakReference<Activity> activityWeakReference;

    public static HMSWorker getInstance() {
        return instance;
    }

    static {
        instance = new HMSWorker();
    }

    private HMSWorker() {
        this.handler = new Handler(Looper.getMainLooper());
    }

    public void doConnect() {
        // Skips when a connection is already in progress or established, which avoids duplicate
        // connect calls.
        if(!(client.isConnecting() || client.isConnected())) {
            String TAG_CONN = TAG + PushConstant.PUSH_TAG;
            PushLogUtils.i(TAG_CONN, "doConnect");
            if(activityWeakReference != null && activityWeakReference.get() != null) {
                client.connect(activityWeakReference.get());
            }
        }
    }

    public void initHMSClient(Activity activity) {
        String TAG_CONN = TAG + PushConstant.PUSH_TAG;
        PushLogUtils.i(TAG_CONN, "hms:appID:" + activity.getString(R.string.hms_appid));
        // The reference is replaced on every call, so reconnects use the most recent Activity even
        // when the client already exists.
        this.activityWeakReference = new WeakReference<>(activity);

        // Only the first call builds and connects; later calls neither rebuild nor reconnect.
        if (client == null) {
            client = new HuaweiApiClient.Builder(activity)
                    .addApi(HuaweiPush.PUSH_API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
            //准备去连接
            client.connect(activity);
        }
    }

    public void doDisconnect() {
        if (client != null) {
            String TAG_CONN = TAG + PushConstant.PUSH_TAG;
            PushLogUtils.i(TAG_CONN, "doDisconnect");
            client.disconnect();
        }
    }

    @Override
    public void onConnected() {
        String TAG_CONN = TAG + PushConstant.PUSH_TAG;
        PushLogUtils.i(TAG_CONN, "HuaweiApiClient 连接成功");
        // Each request passes through reConnect first and runs only on a connected client.
        getTokenSync();
        getPushStatus();
    }

    @Override
    public void onConnectionSuspended(int i) {
        String TAG_CONN = TAG + PushConstant.PUSH_TAG;
        PushLogUtils.i(TAG_CONN, "HuaweiApiClient 连接断开");
        if(activityWeakReference != null && activityWeakReference.get() != null) {
            // Reconnects only while the remembered Activity is alive. Otherwise the client stays
            // disconnected until a later connect attempt finds one.
            client.connect(activityWeakReference.get());
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        String TAG_CONN = TAG + PushConstant.PUSH_TAG;
        PushLogUtils.i(TAG_CONN, "HuaweiApiClient连接失败，错误码：" +
                connectionResult.getErrorCode());
        HuaweiApiAvailability availability = HuaweiApiAvailability.getInstance();
        // Only user-resolvable codes take the posted branch. The captured code is checked on the
        // main thread, where 0 leads to doConnect and the other codes are only logged.
        if (availability.isUserResolvableError(connectionResult.getErrorCode())) {
            final int errorCode = connectionResult.getErrorCode();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    String TAG_CONN = TAG + PushConstant.PUSH_TAG;
                    if (errorCode == 0) { // 成功
                        PushLogUtils.i(TAG_CONN, "错误成功解决");
                        doConnect();
                    } else if (errorCode == 13) { // 用户取消
                        PushLogUtils.i(TAG_CONN, "解决错误过程被用户取消");
                    } else if (errorCode == 8) { // 内部错误
                        PushLogUtils.i(TAG_CONN, "发生内部错误，重试可以解决");
                    } else {
                        PushLogUtils.i(TAG_CONN, "未知返回码");
                    }
                }
            });

        } else {
            TAG_CONN = TAG;
            PushLogUtils.i(TAG_CONN, "调用解决方案发生错误");
        }
    }

    private void getTokenAsyn() {
        if (reConnect()) {
            return;
        }
        String TAG_CONN = TAG + PushConstant.PUSH_TAG;
        PushLogUtils.i(TAG_CONN, "异步接口获取push token");
        HuaweiPush.HuaweiPushApi.getToken(client).setResultCallback(new ResultCallback<TokenResult>() {
            @Override
            public void onResult(TokenResult result) {
                String TAG_CONN = TAG + PushConstant.PUSH_TAG;
                PushLogUtils.i(TAG_CONN, "异步接口获取接口调用成功:" + result.getStatus() + "|" + result.getTokenRes().getToken());
            }
        });
    }

    private void getTokenSync() {
        // On true the request is dropped, not queued. onConnected issues it again after the next
        // successful connection.
        if (reConnect()) {
            return;
        }
        new Thread() {
            @Override
            public void run() {
                String TAG_CONN = TAG + PushConstant.PUSH_TAG;
                PushLogUtils.i(TAG_CONN, "同步接口获取push token");
                // await blocks until the result arrives, which is why this runs on its own thread
                // rather than the caller's.
                TokenResult result = HuaweiPush.HuaweiPushApi.getToken(client).await();
                if (result != null && result.getTokenRes() != null) {
                    if (result.getTokenRes().getRetCode() == 0) {
                        // token通过广播送达
                        PushLogUtils.i(TAG_CONN, "获取push token 成功，等待广播");
                    }
                }
            }
        }.start();
    }

    private void getPushStatus() {
        if (reConnect()) {
            return;
        }
        new Thread(){
            @Override
            public void run() {
                String TAG_CONN = TAG + PushConstant.PUSH_TAG;
                PushLogUtils.i(TAG_CONN, "开始获取PUSH连接状态");
                // The call's result is not read; the thread only issues the request.
                HuaweiPush.HuaweiPushApi.getPushState(client);
            }
        }.start();

    }

    private void setReceiveNormalMsg(boolean enable) {
        if (reConnect()) {
            return;
        }

        String TAG_CONN = TAG + PushConstant.PUSH_TAG;
        if (enable) {
            PushLogUtils.i(TAG_CONN, "允许应用接收push消息");
        } else {
            PushLogUtils.i(TAG_CONN, "禁止应用接收push消息");
        }
        HuaweiPush.HuaweiPushApi.enableReceiveNormalMsg(client, enable);
    }

    private void deleteToken() {
        if (reConnect()) {
            return;
        }
    }

    /**
     * 未连接时尝试重新连接
     * @return true表示未连接
     */
    private boolean reConnect() {
        // Callers return at once on true, so no request is made on a disconnected client. When the
        // Activity is still alive, a successful connect leads back to onConnected.
        if (!client.isConnected()) {
            String TAG_CONN = TAG + PushConstant.PUSH_TAG;
            PushLogUtils.i(TAG_CONN, "注销token失败，原因：HuaweiApiClient未连接");
            if(activityWeakReference != null && activityWeakReference.get() != null) {
                client.connect(activityWeakReference.get());
            }
            return true;
        }
        return false;
    }

}
