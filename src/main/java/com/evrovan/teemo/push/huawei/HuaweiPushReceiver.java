/*
 * Handles callbacks from the Huawei HMS push SDK. Device tokens and pass-through messages go out
 * through PushHelper broadcasts tagged with the huawei push type name. Notification open and
 * button-click events first cancel the notification whose id the SDK supplies, then go on to the
 * superclass, and connection state is only logged. Two private paths work on JSON: one builds a
 * local notification whose tap sends a one-shot broadcast to HMSClickMessageReceiver, and one
 * pulls msg_id and payload from a "pushMsg" array to broadcast a click.
 */
package com.evrovan.teemo.push.huawei;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.huawei.hms.support.api.push.PushReceiver;
import com.evrovan.teemo.push.PushHelper;
import com.evrovan.teemo.push.PushLogUtils;
import com.evrovan.teemo.pushlibrary.PushActionManager;
import com.evrovan.teemo.pushlibrary.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HuaweiPushReceiver extends PushReceiver {
    public static final String TAG = "HuaweiPushReceiver";

    @Override
    public void onToken(Context context, String token, Bundle extras) {
        // extras must be non-null, or this call throws; belongId is only logged, and just the
        // token is forwarded.
        String belongId = extras.getString("belongId");
        PushLogUtils.i(TAG + "_PUSH", "onToken - belongId为:"+belongId+",Token为:" + token);
        PushHelper.sendBroadcastDeviceToken(context, PushActionManager.PushType.huawei.name(), token);
    }

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        try {
            // An encoding or JSON failure below lands in the catch, so a bad payload is logged and
            // dropped, with no broadcast.
            String content = new String(msg, "UTF-8");
            PushLogUtils.i(TAG + "_PUSH", "onPushMsg:收到PUSH透传消息,消息内容为:" + content);
            //注意：这里不对内容做校验 所以存在被篡改伪造的可能
            JSONObject jsonMsg = new JSONObject(content);
            // Defaults to "1" when the payload has no msg_id; for example, {"msg_id":"42"} yields
            // "42" and {} yields "1".
            String msgId = "1";
            if (jsonMsg.has("msg_id")) {
                msgId = jsonMsg.getString("msg_id");
            }
            //广播的内容是透传的完整消息
            PushHelper.sendBroadcastMessageReceive(context, PushActionManager.PushType.huawei.name(), msgId, content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns false on both success and failure.
        return false;
    }

    /**
     * Starts from fixed defaults (id 1, msg id "1", placeholder title and text, packaged sound),
     * and each JSON key present overrides one of them. A non-integer notify_id makes getInt throw,
     * and that exception reaches the caller. Posting twice with the same notify_id replaces the
     * earlier notification.
     */
    private void showNotification(Context activity, String content) throws Exception {
        Uri defaultSound = createSoundUri(activity);
        JSONObject root = new JSONObject(content);
        int notifyId = 1;
        String msgId = "1";
        String title = "这是穿透通知标题";
        String newsContent = "这是穿透通知内容";
        if (root.has("notify_id")) {
            notifyId = root.getInt("notify_id");
        }
        if (root.has("msg_id")) {
            msgId = root.getString("msg_id");
        }
        if (root.has("title")) {
            title = root.getString("title");
        }
        if (root.has("content")) {
            newsContent = root.getString("content");
        }

        // A sound_uri string in the payload replaces the raw-resource sound; it is parsed as-is.
        if (root.has("sound_uri")) {
            defaultSound = createSoundUri(root.getString("sound_uri"));
        }
        NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = createNotification(activity, title, newsContent, defaultSound, msgId, content);
        notificationManager.notify(notifyId, notification);
    }

    @Override
    public void onEvent(Context context, Event event, Bundle extras) {
        // Only opened and button-click events cancel; every event still reaches super.onEvent
        // afterwards.
        if (Event.NOTIFICATION_OPENED.equals(event) || Event.NOTIFICATION_CLICK_BTN.equals(event)) {
            // 0 is the default when the extra is absent, so nothing is cancelled without an id.
            int notifyId = extras.getInt("pushNotifyId", 0);
            if (0 != notifyId) {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(notifyId);
            }
        }
        super.onEvent(context, event, extras);
    }

    /**
     * Reads a JSON array from the "pushMsg" extra. msg_id is taken from each element in turn until
     * the first element that has a payload, so the id can come from an earlier element:
     * [{"msg_id":"7"},{"payload":"x"}] gives msgId "7" and message "x".
     */
    private void parseParam(Context context, Bundle extras) {
        // 从Bundle中解析参数
        String messageSource = extras.getString("pushMsg");
        String msgId = null;
        String message = null;
        PushLogUtils.e(TAG + "_PUSH", "messageSource=" + messageSource);
        try {
            JSONArray messageList = new JSONArray(messageSource);
            if (messageList != null && messageList.length() > 0) {
                for (int index = 0; index < messageList.length(); index++) {
                    JSONObject jobj = messageList.getJSONObject(index);
                    PushLogUtils.e(TAG + "_PUSH", "jobj=" + jobj);
                    if (jobj.has("msg_id")) {
                        msgId = jobj.getString("msg_id");
                    }
                    if (jobj.has("payload")) {
                        message = jobj.getString("payload");
                        break;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PushLogUtils.i(TAG + "_PUSH", "onEvent:收到通知栏消息点击事件,msg_id:" + msgId + ",message:" + message);
        // A click is broadcast only when some element had a payload; after a JSON error, message
        // stays null and nothing is sent.
        if (message != null) {
            PushHelper.sendBroadcastMessageClick(context, PushActionManager.PushType.huawei.name(), msgId, message);
        }
    }

    @Override
    public void onPushState(Context context, boolean pushState) {
        PushLogUtils.i(TAG + "_PUSH", "onPushState - Push连接状态为:" + pushState);
    }

    private Uri createSoundUri(Context activity) {
        return createSoundUri("android.resource://" +
                activity.getPackageName() + "/raw/" + "new_voice_notice");
    }

    private Uri createSoundUri(String sound_uri) {
        return Uri.parse(sound_uri);
    }

    private PendingIntent createIntentClick(Context context, String content, String msgId) {
        Intent intent = new Intent(context, HMSClickMessageReceiver.class);
        intent.setAction("notification_clicked");
        intent.putExtra("msg", content);
        intent.putExtra("msg_id", msgId);
        // Request code 0 with FLAG_ONE_SHOT: the PendingIntent can be sent once. The raw message
        // and msg_id ride along as extras.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
    }

    /**
     * JELLY_BEAN is targeted because setPriority and Builder.build need API 16. Only vibration
     * uses the defaults, since sound is set explicitly. Auto-cancel clears the notification when
     * it is tapped.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private Notification createNotification(Context activity, String title, String content, Uri sound_uri, String msgId, String msg) {
        PendingIntent intent = createIntentClick(activity, msg, msgId);
        Notification.Builder b = new Notification.Builder(activity);
        return b.setDefaults(Notification.DEFAULT_VIBRATE)
                .setAutoCancel(true)
                .setSound(sound_uri)
                .setPriority(Notification.PRIORITY_MAX)
                .setContentTitle(title)
                .setContentText(content)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.hwpush_small_notification)
                .setLargeIcon(BitmapFactory.decodeResource(activity.getResources(), R.drawable.hwpush_notification))
                .setContentIntent(intent)
                .build();
    }
}
