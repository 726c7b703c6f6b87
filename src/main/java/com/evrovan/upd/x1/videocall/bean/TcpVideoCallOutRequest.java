/*
 * Builds the request a caller sends to start a call. create fills a nested MakeCallRequest with
 * the caller id, target ids and stamp, records the local session, then calls initTcpMessage. That
 * step serializes the whole object into an outer JSON object holding a sub_type, with the inner
 * JSON stored as a string. It wraps the result in a packet and a TcpSendMessage that is kept for
 * sending, and logs a send trace for the first target. getSendMessage hands the prepared message
 * to callers.
 */
package com.evrovan.upd.x1.videocall.bean;

import com.evrovan.upd.x1.utils.JsonUtils;
import com.evrovan.upd.x1.utils.Utils;
import com.evrovan.upd.x1.videocall.base.BaseSeriableBean;
import com.evrovan.upd.x1.videocall.base.BaseTcpBean;
import com.evrovan.upd.x1.videocall.manger.TraceManager;

import java.util.List;

import org.json.JSONObject;

/**
 * Description 作为主叫方发起呼叫的请求
 */

public class TcpVideoCallOutRequest extends BaseTcpBean {
    private MakeCallRequest data;
    /**
     * Marked transient, so Java serialization of the bean leaves out the prepared message.
     */
    private transient TcpSendMessage sendMessage;
    private String type = "apply";

    public static TcpVideoCallOutRequest create(long fromUserId, List<Long> toIds,
                                                String localSession, long stamp) {
        TcpVideoCallOutRequest request = new TcpVideoCallOutRequest();
        MakeCallRequest req = new MakeCallRequest();

        req.setFrom_user_id(fromUserId);
        req.setTo_ids(toIds);
        req.setStamp(stamp);

        // data and localSession must both be set before initTcpMessage runs, because the JSON body
        // and the trace record read them.
        request.data = req;
        request.localSession = localSession;

        request.initTcpMessage();

        return request;
    }

    public String toJsonStr() {
        JSONObject json = new JSONObject();
        String jsonStr = JsonUtils.toJson(this);
        try {
            int subType = 28;
            json.put("sub_type", subType);
            // The inner JSON goes in as a string value, so receivers see it escaped inside the
            // outer object rather than as a nested object.
            json.put("data", jsonStr);
        } catch (Exception ex) {

        }
        return json.toString();
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        String jsonStr = JsonUtils.toJson(this);
        try {
            int subType = 28;
            json.put("sub_type", subType);
            json.put("data", jsonStr);
        } catch (Exception ex) {

        }
        return json;
    }

    public void initTcpMessage() {
        JSONObject json = toJson();
        byte[] packet = Utils.createJSONPacket(123, json);
        sendMessage = new TcpSendMessage(123, packet, "requestvideocallout", json.toString());

        // Reads to_ids.get(0), so the target list must hold at least one id, or this throws.
        TraceBean bean = TraceBean.createSendCallTcpBean(type, "" + data.to_ids.get(0), localSession);
        TraceManager.getInstance().sendPing(bean);
    }

    public TcpSendMessage getSendMessage() {
        return sendMessage;
    }

    public void setSendMessage(TcpSendMessage sendMessage) {
        this.sendMessage = sendMessage;
    }


    public static class MakeCallRequest extends BaseSeriableBean {
        private long from_user_id;
        private long stamp;
        private List<Long> to_ids;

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
}
