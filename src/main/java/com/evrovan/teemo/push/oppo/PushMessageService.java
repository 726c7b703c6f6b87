/*
 * Receives command messages and pass-through app messages from the heytap push SDK. Each handler
 * first runs the superclass handling, then logs the content. Nothing is parsed or broadcast here.
 */
package com.evrovan.teemo.push.oppo;

import android.content.Context;

import com.heytap.mcssdk.PushService;
import com.heytap.mcssdk.mode.AppMessage;
import com.heytap.mcssdk.mode.CommandMessage;
import com.evrovan.teemo.push.PushLogUtils;

public class PushMessageService extends PushService {
    public static final String TAG = "PushMessageService";

    /**
     * 可在此方法中处理相关业务
     *
     * @param message 通用消息
     **/
    @Override
    public void processMessage(Context context, CommandMessage message) {
        super.processMessage(context, message);
        PushLogUtils.d(TAG + "_PUSH", "processMessage - Receive CommandMessage:" + message.getContent()+",command:"+message.getCommand()+",toString:"+message.toString());
    }

    /**
     * 可在此方法中处理相关业务
     *
     * @param message 透传消息
     **/
    @Override
    public void processMessage(Context context, AppMessage message) {
        super.processMessage(context, message);

        // The content is logged at error level and then discarded.
        String content = message.getContent();

        PushLogUtils.e(TAG + "_PUSH", "processMessage normal message:" + content);
    }



}
