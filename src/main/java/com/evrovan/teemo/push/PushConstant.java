/*
 * Shared string keys for the push layer: incoming service action names, the three in-app broadcast
 * actions PushHelper sends, extra and payload keys, a log tag suffix, and the age limit after
 * which stored push ids are dropped.
 */
package com.evrovan.teemo.push;

public class PushConstant {

    public static final String SOGOU_ACTION_BIND_RECEIVE = "com.evrovan.pushservice.action.bind.RECEIVE";
    public static final String SOGOU_ACTION_MESSAGE_RECEIVE = "com.evrovan.pushservice.action.message.RECEIVE";
    public static final String SOGOU_ACTION_MESSAGE_CLICK = "com.evrovan.pushservice.action.message.CLICK";
    public static final String SOGOU_ACTION_PUSH_STATE_CONN = "com.evrovan.pushservice.action.pushstate.conn";
    public static final String SOGOU_ACTION_PUSH_STATE_UNCONN = "com.evrovan.pushservice.action.pushstate.unconn";

    public static final String BROADCAST_ACTION_DEVICE_TOKEN = "sogou.timo.push.device_token";
    public static final String BROADCAST_ACTION_RECEIVE_MESSAGE = "sogou.timo.push.message.receive";
    public static final String BROADCAST_ACTION_CLICK_MESSAGE = "sogou.timo.push.message.click";

    public static final String KEY_PUSH_ID = "push_id";
    public static final String KEY_PUSH_CONTENT = "message";
    public static final String KEY_PUSH_PARAMS = "payload";
    public static final String KEY_PUSH_FROM = "from";

    public static final String PUSH_TAG = "_PUSH";

    //过期一天
    public static final Long ExpiredTime = 1000 * 60 * 60 * 24L;

}
