/*
 * Handles the three push broadcast actions, namely device token, message click and message
 * receive, and reports each one to the server through PushHelper. A new token is forwarded to the
 * server, and the foreground PushService is started unless the token came from one of the four
 * push types that needStartForgroundService excludes. A received payload is JSON. It may trigger
 * video-call tracing and a wake-up flag when its type is "apply" or "invite" and, separately, an
 * SOS sound when its "sos" field is "1". The JSON helpers return an empty string or 0 when a field
 * is missing or the payload does not parse.
 */
package com.evrovan.upd.x1.push;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.evrovan.teemo.pushlibrary.PushActionManager.PushType;
import com.evrovan.upd.x1.app.AppContext;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.SoundPoollUtils;
import com.evrovan.upd.x1.utils.StringUtils;
import com.evrovan.upd.x1.utils.TimestampUtils;
import com.evrovan.upd.x1.videocall.bean.PushBean;
import com.evrovan.upd.x1.videocall.bean.TraceBean;
import com.evrovan.upd.x1.videocall.manger.TraceManager;
import com.evrovan.upd.x1.videocall.utils.VideoCallUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PushCommonReciver extends BroadcastReceiver {

    public final static String BROADCAST_ACTION_DEVICE_TOKEN = "sogou.timo.push.device_token";
    public final static String BROADCAST_ACTION_CLICK_MESSAGE = "sogou.timo.push.message.click";
    public final static String BROADCAST_ACTION_RECEIVE_MESSAGE = "sogou.timo.push.message.receive";

    private static final String TAG = PushCommonReciver.class.getSimpleName();
    private static final String TAG_PUSH = "_PUSH";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        LogUtil.i(TAG, action);
        // Registers the token with the server first, then decides whether this push type needs the
        // foreground keep-alive service.
        if (BROADCAST_ACTION_DEVICE_TOKEN.equals(action)) {
            String clientId = intent.getStringExtra("device_token");
            // The "from" extra must name a PushType constant, because valueOf throws for a null or
            // unknown name.
            PushType from = PushType.valueOf(intent.getStringExtra("from"));
            LogUtil.i(TAG + TAG_PUSH, clientId + "|" + from);
            PushHelper.getInstance().sendClientIdToServer(context, clientId, from);

            if (needStartForgroundService(from)) {
                startPushService();
            }

        } else if (BROADCAST_ACTION_CLICK_MESSAGE.equals(action)) {  //点击结果
            // Extracts the push id from the "message" payload, reports a click act for it, and
            // then runs the payload's custom click action.
            PushType from = PushType.valueOf(intent.getStringExtra("from"));
            String payload = intent.getStringExtra("message");
            String push_id = com.evrovan.teemo.push.PushHelper.getPushIdFromPayload(payload);
            PushHelper.getInstance().sendClientActToServer(context, push_id, from, PushHelper.PushActType.click);
            LogUtil.i(TAG, payload + "|" + from);
            PushHelper.getInstance().clickCustomAction(context, payload);
        } else if (BROADCAST_ACTION_RECEIVE_MESSAGE.equals(action)) { //自定义透传
            // Here the payload is read from the "msg" extra, not "message" as in the click branch,
            // and a receive act is reported before the payload is examined.
            String fromType = intent.getStringExtra("from");
            String payload = intent.getStringExtra("msg");
            PushType from = PushType.valueOf(fromType);
            PushHelper.PushActType pushActType = PushHelper.PushActType.receive;
            String push_id = com.evrovan.teemo.push.PushHelper.getPushIdFromPayload(payload);
            LogUtil.i(TAG + "_X1_Tcp", "Receive push: pushType:" + from + ",pushActType:" + pushActType + ",payload:" + payload);
            PushHelper.getInstance().sendClientActToServer(context, push_id, from, pushActType);

            // The video-call handling runs before the SOS check, and both can apply to the same
            // payload.
            if (isVideoCallPush(payload)) {
                dealVideoCall(payload);
            }

            // A payload that is not JSON only logs the exception. A payload without "sos", or with
            // any value other than "1", plays nothing.
            try {
                JSONObject pushJO = new JSONObject(payload);
                if (pushJO.has("sos")) {
                    String sosValue = pushJO.getString("sos");
                    if ("1".equals(sosValue)) {
                        LogUtil.d(TAG, "play sound " + "sos sound 1:" + sosValue);
                        SoundPoollUtils.play(context);
                        LogUtil.d(TAG, "play sound " + "sos sound 2:" + sosValue);
                    }
                } else {
                    LogUtil.d(TAG, "no sos sound :" + pushJO);
                }
            } catch (JSONException e) {
                LogUtil.d(TAG, "sos sound exception:" + e.getLocalizedMessage());
                e.printStackTrace();
            }
        }

    }

    /**
     * Sends a trace ping whose builder depends on whether the video chat type is "1", passing the
     * payload's type value as the first argument. It then sets the wake-up flag only for pushes
     * that are at most 60 seconds old.
     */
    private void dealVideoCall(String payload) {
        LogUtil.e("dealVideoCall payload=" + payload);
        PushBean pushBean = PushHelper.getPushBean(payload);
        String pushId = getType(payload);
        if (PushHelper.getVideoChatType(payload).equals("1")) {
            TraceManager.getInstance().sendPing(TraceBean.createJReceivePushBean(pushId, pushBean));
        } else {
            TraceManager.getInstance().sendPing(TraceBean.createReceivePushBean(pushId, pushBean));
        }

        if (!isOverDued(payload)) {
            VideoCallUtils.setWakeupThroughPush(true);
            LogUtil.d(TAG + "_X1_Tcp", "setWakeupThroughPush true");
        } else {
            LogUtil.d(TAG + "_X1_Tcp", " video call tcp was overdue");
        }
    }

    private void startPushService() {
        Intent pushServiceIntent = new Intent("com.evrovan.x1.ACTION.PUSH_SERVICE");
        pushServiceIntent.setPackage(AppContext.getInstance().getPackageName());
        AppContext.getInstance().startService(pushServiceIntent);
    }

    /**
     * Pushes of the four listed types do not get the foreground service. On API 26 and later, the
     * notification channel that PushService posts on is also deleted for them, and any failure to
     * delete it is ignored. Every other type, including the library's own push type, returns true.
     */
    private boolean needStartForgroundService(PushType pushType) {
        boolean needStartService = true;
        if (pushType == PushType.huawei || pushType == PushType.xiaomi ||
                pushType == PushType.oppo || pushType == PushType.vivo) {
            needStartService = false;
        }

        if (!needStartService && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = AppContext.getInstance().getSystemService(
                    NotificationManager.class);
            try {
                manager.deleteNotificationChannel("teemo_running");
            } catch (Exception e) {
            }
        }
        return needStartService;
    }

    /**
     * A push counts as a video call only when its "type" field is exactly "apply" or "invite".
     */
    public boolean isVideoCallPush(String payload) {
        String type = getType(payload);
        return !StringUtils.isBlank(type) && (type.equals("apply") || type.equals("invite"));
    }

    /**
     * Returns the top-level "type" string, or an empty string when the field is absent or the
     * payload does not parse.
     */
    public String getType(String payload) {
        String activity_id = "";
        try {
            JSONObject pushObj = new JSONObject(payload);
            if (pushObj.has("type")) {
                activity_id = pushObj.getString("type");
            }
        } catch (Exception e) {
            e.printStackTrace();
            activity_id = "";
        }
        return activity_id;
    }

    /**
     * Follows the same pattern as getType, but for the "video_chat_type" field.
     */
    public String getVideoCallType(String payload) {
        String activity_id = "";
        try {
            JSONObject pushObj = new JSONObject(payload);
            if (pushObj.has("video_chat_type")) {
                activity_id = pushObj.getString("video_chat_type");
            }
        } catch (Exception e) {
            e.printStackTrace();
            activity_id = "";
        }
        return activity_id;
    }

    /**
     * Compares the push stamp with the adjusted current stamp in milliseconds. For example, with a
     * stamp of 5,000 and a current stamp of 70,000, the interval is 65,000, which is more than
     * 60,000, so the push is overdue. A missing stamp gives 0, so the push counts as overdue
     * whenever the current stamp exceeds 60,000.
     */
    public boolean isOverDued(String payload) {
        long pushStamp = getStamp(payload);
        long nowStamp = TimestampUtils.getAdjustTimeStamp();
        long interval = nowStamp - pushStamp;
        boolean overdued = interval > 60 * 1000;
        LogUtil.d(TAG, "push stamp:" + pushStamp
                + ",nowStamp:" + nowStamp + ",(nowStamp - pushStamp):"
                + interval / 1000 + "s,overdued:" + overdued);
        return overdued;
    }

    /**
     * "source_data" holds a JSON string that is parsed a second time, and inside it data.stamp
     * holds the value. A payload such as {"source_data":"{\"data\":{\"stamp\":5000}}"} yields
     * 5000, while a missing level or any parse error yields 0.
     */
    public long getStamp(String payload) {
        try {
            long stamp = 0;
            JSONObject pushObj = new JSONObject(payload);
            if (pushObj.has("source_data")) {
                String data_obj_string = pushObj.getString("source_data");
                if (!StringUtils.isBlank(data_obj_string)) {
                    JSONObject dataObj = new JSONObject(data_obj_string);
                    if (dataObj.has("data")) {
                        JSONObject timeToObj = dataObj.getJSONObject("data");
                        if (timeToObj.has("stamp")) {
                            stamp = timeToObj.getLong("stamp");
                        }
                    }
                }
            }
            return stamp;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
}
