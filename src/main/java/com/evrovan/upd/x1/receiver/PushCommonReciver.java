/*
 * Routes push broadcasts into PushDispatcher by action. A device-token broadcast registers the
 * token under the channel named in the "from" extra. A message broadcast forwards the message text
 * only for the xiaomi, huawei and umeng channels. An ack broadcast is dispatched only for huawei.
 * A huawei receive ack also sends an o built from the device model, OS release and EMUI version
 * through a_2.a().
 */
package com.evrovan.upd.x1.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.a.a.a.a_2;
import com.a.a.a.o;
import com.evrovan.upd.x1.manager.PushChannel;
import com.evrovan.upd.x1.push.AckType;
import com.evrovan.upd.x1.push.PushDispatcher;
import com.evrovan.upd.x1.utils.AppLogger;
import com.evrovan.upd.x1.utils.RomUtil;

public class PushCommonReciver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        AppLogger.v("com.huawei.pushlibrary.PushCommonReciver", action);

        // Putting the constant first lets a null action fall through every branch instead of
        // throwing.
        if("sogou.timo.push.device_token".equals(action)) {

            String deviceToken = intent.getStringExtra("device_token");
            // valueOf needs "from" to match a PushChannel constant name exactly. A missing or
            // unknown value throws, and the token is never registered.
            PushChannel channel = PushChannel.valueOf(intent.getStringExtra("from"));

            AppLogger.v( "com.huawei.pushlibrary.PushCommonReciver", deviceToken + "|" + channel);
            PushDispatcher.getInstance().registerToken(context, deviceToken, channel);

        } else if("sogou.timo.push.message".equals(action)) {

            String message;
            PushChannel channel = PushChannel.valueOf(intent.getStringExtra("from"));
            // Messages from any channel other than these three are dropped without being logged.
            if(PushChannel.xiaomi.equals(channel)) {
                message = intent.getStringExtra("message");
                AppLogger.v("com.huawei.pushlibrary.PushCommonReciver", message + "|" + channel);
                PushDispatcher.getInstance().handleMessage(context, message);
            }else if(PushChannel.huawei.equals(channel)) {
                message = intent.getStringExtra("message");
                AppLogger.v("com.huawei.pushlibrary.PushCommonReciver", message + "|" + channel);
                PushDispatcher.getInstance().handleMessage(context, message);
            }else if(PushChannel.umeng.equals(channel)) {
                message = intent.getStringExtra("message");
                AppLogger.v("com.huawei.pushlibrary.PushCommonReciver", message + "|" + channel);
                PushDispatcher.getInstance().handleMessage(context, message);
            }

        } else if("sogou.timo.push.act".equals(action)) {

            String message_id = intent.getStringExtra("msg_id");
            // A missing ack_type extra defaults to 0 before AckType.fromInt maps it.
            int ack_type_num = intent.getIntExtra("ack_type", 0);
            PushChannel channel = PushChannel.valueOf(intent.getStringExtra("from"));

            AckType type = AckType.fromInt(ack_type_num);

            AppLogger.v("com.huawei.pushlibrary.PushCommonReciver", ack_type_num + "|" + channel + "|" + type);
            // Acks from other channels are logged above but never reach handleAck.
            if (PushChannel.huawei.equals(channel)) {

                PushDispatcher.getInstance().handleAck(context, message_id, channel, type);

                // The report goes out only for receive acks, after handleAck has run.
                if(AckType.receive.equals(type)) {
                    a_2.a()
                            .a(new o("huawei push invoke onPushMsg success")
                                    .a("model", Build.MODEL)
                                    .a("os_version", Build.VERSION.RELEASE)
                                    .a("emui", RomUtil.getEmuiVersion()));
                }
            }
        }
    }
}
