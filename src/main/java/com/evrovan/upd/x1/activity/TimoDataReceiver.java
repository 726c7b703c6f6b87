/*
 * Turns broadcasts registered by TimoDataActivity into calls on that activity. SHUTDOWN and UNBIND
 * carry a JSON string in the DATA extra and act only when it has a user_id key. VOLUME and BRIGHT
 * reload device status when their key is present, and GROUP calls onUnbound for a userUnbind
 * notice. Only the presence of a key is checked, not which member it names, and malformed JSON is
 * printed and ignored.
 */
package com.evrovan.upd.x1.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.evrovan.upd.x1.bean.ChatMsgBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接收设备关机、群组通知、解绑、音量和亮度变化的广播。
 */
public class TimoDataReceiver extends BroadcastReceiver {

    /**
     * Held for the receiver's whole life; the activity unregisters the receiver in onDestroy.
     */
    final TimoDataActivity activity;

    public TimoDataReceiver(TimoDataActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("com.evrovan.x1.tcp.action.SHUTDOWN")) {
            String deviceId = intent.getStringExtra("DATA");
            try {
                JSONObject obj = new JSONObject(deviceId);
                if (obj.has("user_id")) {
                    // Hides the progress bar shown by refreshBindStatus before the screen is
                    // greyed out.
                    activity.progressBar.setVisibility(View.GONE);
                    activity.remoteShutdownText.setText("糖猫已关机");
                    activity.onShutdown();
                }

            } catch (JSONException e) {
                e.printStackTrace();

            }
        }
        if (action.equals("com.evrovan.x1.tcp.action.GROUP")) {
            ChatMsgBean cmc = new ChatMsgBean();
            // The groupnotice extra is cast to ChatMsgBean; the instance created on the line above
            // is discarded.
            cmc = (ChatMsgBean) intent.getSerializableExtra("groupnotice");
            String notice_type = cmc.getNotice_type();
            // 用户解绑
            if ("userUnbind".equals(notice_type)) {
                activity.onUnbound();
            }
        }
        if (action.equals("com.evrovan.x1.tcp.action.UNBIND")) {
            String deviceId = intent.getStringExtra("DATA");
            try {
                JSONObject json = new JSONObject(deviceId);
                if (json.has("user_id")) {
                    activity.onUnbound();
                }

            } catch (JSONException e) {
                e.printStackTrace();

            }

        }
        if (action.equals("com.evrovan.x1.tcp.action.VOLUME")) {
            String deviceId = intent.getStringExtra("DATA");
            try {
                JSONObject obj = new JSONObject(deviceId);
                // Any volume value triggers a full status reload instead of updating the label
                // from the broadcast.
                if (obj.has("volume")) {
                    activity.loadTimoData();
                }

            } catch (JSONException e) {
                e.printStackTrace();

            }
        }
        if (action.equals("com.evrovan.x1.tcp.action.BRIGHT")) {
            String deviceId = intent.getStringExtra("DATA");
            try {
                JSONObject obj = new JSONObject(deviceId);
                if (obj.has("bright")) {
                    activity.loadTimoData();
                }

            } catch (JSONException e) {
                e.printStackTrace();

            }
        }
    }
}
