/*
 * Builds the ready message the caller sends to callees, with type ready. create fills the nested
 * request with caller id, callee ids and stamp, sets the session and calls initTcpMessage. That
 * method serializes this bean, puts it as a string under data next to sub_type 34, and packs it as
 * packet type 123 into a TcpSendMessage tagged sdkreadyout. It then pings the trace manager and
 * keeps and returns the message.
 */
package com.evrovan.upd.x1.jvideocall.bean;

import com.evrovan.upd.x1.utils.JsonUtils;
import com.evrovan.upd.x1.utils.Utils;
import com.evrovan.upd.x1.videocall.base.BaseSeriableBean;
import com.evrovan.upd.x1.videocall.base.BaseTcpBean;
import com.evrovan.upd.x1.videocall.bean.TcpSendMessage;
import com.evrovan.upd.x1.videocall.bean.TraceBean;
import com.evrovan.upd.x1.videocall.manger.TraceManager;

import java.util.List;

import org.json.JSONObject;

/**
 * 主叫给被叫的ready请求
 */
public class TcpJVideoReadyOut extends BaseTcpBean {

    /**
     * type 发起
     */
    public String type = "ready";
    /**
     * from_user_id : 发送方的userid
     * to_ids : 被呼叫方的userid
     */

    public static class OnlineRequest extends BaseSeriableBean {

        private long from_user_id;

        private List<Long> to_ids;
        private long stamp;

        public long getFrom_user_id() {
            return from_user_id;
        }

        public void setFrom_user_id(long from_user_id) {
            this.from_user_id = from_user_id;
        }

        public List<Long> getTo_ids() {
            return to_ids;
        }

        public void setTo_ids(List<Long> to_ids) {
            this.to_ids = to_ids;
        }

        public long getStamp() {
            return stamp;
        }

        public void setStamp(long stamp) {
            this.stamp = stamp;
        }
    }

    /**
     * Must hold a non-null request with a non-empty to_ids before initTcpMessage, which reads the
     * first id.
     */
    public OnlineRequest data;
    /**
     * Transient for Java serialization; it remains null until initTcpMessage stores a message.
     */
    private transient TcpSendMessage sendMessage;

    /**
     * 静态方法，创建请求并生成待发送的TCP消息
     */
    public static TcpJVideoReadyOut create(long from, List<Long> toIds,String localSession, long stamp) {

        TcpJVideoReadyOut remoteRequest = new TcpJVideoReadyOut();

        OnlineRequest data = new OnlineRequest();
        data.setFrom_user_id(from);
        data.setTo_ids(toIds);
        data.setStamp(stamp);
        remoteRequest.data = data;
        remoteRequest.localSession = localSession;
        // Runs last so the payload and the trace see the fields set above.
        remoteRequest.initTcpMessage();

        return remoteRequest;
    }

    /**
     * Returns the string form of the same wrapper toJson builds; a failing put only prints its
     * stack trace.
     */
    public String toJsonStr() {
        JSONObject jsonObject = new JSONObject();
        String dataStr = JsonUtils.toJson(this);
        try {
            jsonObject.put("sub_type", 34);
            jsonObject.put("data", dataStr);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        String dataStr = JsonUtils.toJson(this);
        try {
            jsonObject.put("sub_type", 34);
            jsonObject.put("data", dataStr);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Calling it again rebuilds the message from the current fields and sends a further trace
     * ping.
     */
    public TcpSendMessage initTcpMessage() {
        JSONObject jsonObject = toJson();
        byte[] packet = Utils.createJSONPacket(123, jsonObject);
        sendMessage = new TcpSendMessage(123, packet,
                "sdkreadyout", jsonObject.toString());
       //trace
        TraceBean traceBean = TraceBean.createJSendReadyBean(type,data.to_ids.get(0).toString(),localSession);
        // The trace carries only to_ids.get(0), so for [700001, 700003] it is "700001".
        TraceManager.getInstance().sendPing(traceBean);

        return sendMessage;

    }

    public TcpSendMessage getSendMessage() {
        return sendMessage;
    }

    public void setSendMessage(TcpSendMessage sendMessage) {
        this.sendMessage = sendMessage;
    }
}
