/*
 * Builds the caller's check on whether callees are online, with type online. create fills an
 * OnlineRequest, stores the session and calls initTcpMessage. That method serializes the whole
 * bean, nests it as a string under data beside sub_type 34, and packs it as packet type 123 into a
 * TcpSendMessage tagged tcponline. It then sends a trace ping and both stores and returns the
 * message.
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
 * 主叫发起判断被叫是否在线
 */
public class TcpJVideoOnlineOut extends BaseTcpBean {

    /**
     * type 发起
     */
    public String type = "online";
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
     * Public and read by initTcpMessage, so it must be set, with a non-empty to_ids, before that
     * call.
     */
    public OnlineRequest data;
    /**
     * Transient, so Java serialization skips it; on an instance made with new it is null until
     * initTcpMessage runs.
     */
    private transient TcpSendMessage sendMessage;

    /**
     * 静态方法，创建请求并生成待发送的TCP消息
     */
    public static TcpJVideoOnlineOut create(long from, List<Long> toIds,String localSession, long stamp) {

        TcpJVideoOnlineOut remoteRequest = new TcpJVideoOnlineOut();

        OnlineRequest data = new OnlineRequest();
        data.setFrom_user_id(from);
        data.setTo_ids(toIds);
        data.setStamp(stamp);
        remoteRequest.data = data;
        // Assigned before initTcpMessage because the trace ping reads it.
        remoteRequest.localSession = localSession;
        remoteRequest.initTcpMessage();

        return remoteRequest;
    }

    public String toJsonStr() {
        JSONObject jsonObject = new JSONObject();
        String dataStr = JsonUtils.toJson(this);
        try {
            jsonObject.put("sub_type", 34);
            jsonObject.put("data", dataStr);

        } catch (Exception e) {
            // On failure the stack trace is printed and the object is returned with only the keys
            // put so far.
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
     * Each call builds a fresh message that replaces the stored one, and each call sends another
     * trace ping.
     */
    public TcpSendMessage initTcpMessage() {
        JSONObject jsonObject = toJson();
        byte[] packet = Utils.createJSONPacket(123, jsonObject);
        sendMessage = new TcpSendMessage(123, packet,
                "tcponline", jsonObject.toString());
       //trace
        TraceBean traceBean = TraceBean.createJSendOnlineBean(type,data.to_ids.get(0).toString(),localSession);
        // Only the first callee goes into the trace, and toString fails if that id is null.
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
