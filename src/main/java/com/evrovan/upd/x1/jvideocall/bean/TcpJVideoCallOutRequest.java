/*
 * Builds the outgoing call request of type apply. create fills a MakeCallRequest with caller id,
 * callee ids and a stamp, stores the session, then calls initTcpMessage. That method serializes
 * the whole bean, nests it as a string under data beside sub_type 34, and packs it as packet type
 * 123 into a TcpSendMessage. It also sends a trace ping and keeps the message in sendMessage.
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
 * 呼出请求TCP端数据交互
 */
public class TcpJVideoCallOutRequest extends BaseTcpBean {

    /**
     * type : apply
     * data : {"from_user_id":100000,"to_ids":[700001,700002,700003],"stamp":1478663915}
     */

    private String type = "apply";
    /**
     * Must be set before initTcpMessage runs, since both the serialized payload and the trace read
     * it.
     */
    private MakeCallRequest data;

    /**
     * Transient, so Java serialization skips it; it stays null until initTcpMessage has run.
     */
    private transient TcpSendMessage sendMessage;

    public static class MakeCallRequest extends BaseSeriableBean {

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
     * Order matters: data and localSession are assigned before initTcpMessage, which reads both,
     * and toIds must be non-null and non-empty or building the trace fails.
     */
    public static TcpJVideoCallOutRequest create(long from, List<Long> toIds,String localSession, long stamp) {

        TcpJVideoCallOutRequest callRequest = new TcpJVideoCallOutRequest();
        MakeCallRequest data = new MakeCallRequest();
        data.setFrom_user_id(from);
        data.setTo_ids(toIds);
        data.setStamp(stamp);
        callRequest.data = data;
        callRequest.localSession = localSession;
        callRequest.initTcpMessage();

        return callRequest;
    }

    public String toJsonStr() {
        JSONObject jsonObject = new JSONObject();
        String dataStr = JsonUtils.toJson(this);
        try {
            // If a put throws, the exception is swallowed and the object is returned without the
            // remaining keys.
            jsonObject.put("sub_type", 34);
            jsonObject.put("data", dataStr);

        } catch (Exception e) {

        }

        return jsonObject.toString();
    }

    /**
     * Same content as toJsonStr, but returned as the JSON object that initTcpMessage packs.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        String dataStr = JsonUtils.toJson(this);
        try {
            jsonObject.put("sub_type", 34);
            jsonObject.put("data", dataStr);

        } catch (Exception e) {

        }

        return jsonObject;
    }

    // localSession 用于关联发送接受流程的状态
    public void initTcpMessage() {
        JSONObject jsonObject = toJson();
        byte[] packet = Utils.createJSONPacket(123, jsonObject);
        sendMessage = new TcpSendMessage(123, packet,
                "requestvideocallout", jsonObject.toString());

        //trace
        TraceBean traceBean = TraceBean.createJSendCallTcpBean(type,""+data.to_ids.get(0),localSession);
        // The trace built just above carries only the first callee: for to_ids [700001, 700002] it
        // gets "700001", and a null first id becomes the text "null".
        TraceManager.getInstance().sendPing(traceBean);
    }
    public TcpSendMessage getSendMessage() {
        return sendMessage;
    }

    public void setSendMessage(TcpSendMessage sendMessage) {
        this.sendMessage = sendMessage;
    }
}
