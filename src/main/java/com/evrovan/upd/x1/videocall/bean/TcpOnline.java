/*
 * Builds the online message for a set of targets, with a sub_type the caller can choose. create
 * stores sender, targets, stamp and the given session. initTcpMessage then freezes the envelope
 * into a TcpSendMessage, sends a trace ping for the first target, and returns the message. Both
 * toJsonStr and toJson read mSub_type, so the envelope carries whatever value create set.
 */
package com.evrovan.upd.x1.videocall.bean;

import com.evrovan.upd.x1.utils.JsonUtils;
import com.evrovan.upd.x1.videocall.base.BaseSeriableBean;
import com.evrovan.upd.x1.videocall.base.BaseTcpBean;
import com.evrovan.upd.x1.videocall.manger.TraceManager;

import java.nio.charset.Charset;
import java.util.List;

import org.json.JSONObject;

public class TcpOnline extends BaseTcpBean {
    private String type = "online";
    private OnlineRequest data;
    private transient TcpSendMessage sendMessage;
    /**
     * Defaults to 28. The five-argument create overwrites it before the message is built, so
     * create(..., 5) produces {"sub_type":5,...}.
     */
    public int mSub_type = 28;

    /**
     * Shorthand for the five-argument create with the sub_type fixed at 28.
     */
    public static TcpOnline create(long fromUserId, List<Long> toIds,String localSession,long stamp) {
        return create(fromUserId,toIds,localSession,stamp,28);
    }

    /**
     * localSession is taken exactly as given, with no fallback, so a null here reaches the trace
     * unchanged. toIds must be non-empty, because initTcpMessage reads its first element.
     */
    public static TcpOnline create(long fromUserId, List<Long> toIds,String localSession,long stamp,int subType) {
        TcpOnline tcpOnline = new TcpOnline();
        tcpOnline.mSub_type = subType;
        OnlineRequest onlineRequest = new OnlineRequest();
        onlineRequest.setFrom_user_id(fromUserId);
        onlineRequest.setTo_ids(toIds);
        onlineRequest.setStamp(stamp);
        tcpOnline.data = onlineRequest;
        tcpOnline.localSession = localSession;

        tcpOnline.initTcpMessage();
        return tcpOnline;
    }

    /**
     * Envelope example: {"sub_type":28,"data":"{\"type\":\"online\",...}"}, where data is a string
     * value.
     */
    public String toJsonStr() {
        JSONObject object = new JSONObject();
        String dataStr = JsonUtils.toJson(this);
        try {
            object.put("sub_type", mSub_type);
            object.put("data", dataStr);
        }catch (Exception e){

        }
        finally {

        }
        return object.toString();
    }

    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        String dataStr = JsonUtils.toJson(this);
        try {
            object.put("sub_type", mSub_type);
            object.put("data", dataStr);
        }catch (Exception e){

        }
        finally {

        }
        return object;
    }

    /**
     * Both stores the new message and returns it, so callers can use the result directly. The
     * trace uses type "online" and the first target id: with [42, 7], only 42 is traced.
     */
    public TcpSendMessage initTcpMessage(){
        sendMessage = new TcpSendMessage(123, toJsonStr().getBytes(Charset.forName("utf-8")), "requestonline", toJsonStr());
        TraceBean videoCallTcpTrace = TraceBean.createSendCallTcpBean(type, String.valueOf(data.getTo_ids().get(0)),localSession);
        TraceManager.getInstance().sendPing(videoCallTcpTrace);
        return sendMessage;
    }

    public TcpSendMessage getSendMessage() {
        return sendMessage;
    }

    /**
     * Payload serialized under data. The setter keeps the caller's list by reference.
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

        public void setTo_ids(List<Long> toIds) {
            this.to_ids = toIds;
        }

        public long getStamp() {
            return stamp;
        }

        public void setStamp(long stamp) {
            this.stamp = stamp;
        }
    }

    public void setSendMessage(TcpSendMessage sendMessage) {
        this.sendMessage = sendMessage;
    }
}
