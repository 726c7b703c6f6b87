/*
 * Builds the outgoing one-key-home request and reports it to tracing. create fills OneKeyHomeInfo,
 * picks the session, and calls initTcpMessage. That call freezes the JSON envelope into a
 * TcpSendMessage and sends a trace ping for the first target through TraceManager. The envelope
 * carries sub_type 28, with the bean's JSON as a string under data.
 */
package com.evrovan.upd.x1.videocall.bean;

import com.evrovan.upd.x1.utils.JsonUtils;
import com.evrovan.upd.x1.utils.StringUtils;
import com.evrovan.upd.x1.videocall.base.BaseSeriableBean;
import com.evrovan.upd.x1.videocall.base.BaseTcpBean;
import com.evrovan.upd.x1.videocall.manger.TraceManager;
import com.evrovan.upd.x1.videocall.manger.VideoCallManager;

import java.nio.charset.Charset;
import java.util.List;

import org.json.JSONObject;

/** 一键回家请求
 */

public class TcpOneKeyHomeRequest extends BaseTcpBean {

    private static final String TAG = "TcpOneKeyHomeRequest";
    public String type = "home";
    public OneKeyHomeInfo data = new OneKeyHomeInfo();

    private transient TcpSendMessage sendMessage;

    /**
     * A non-blank localSession is used as given. A null, empty or blank one, as
     * StringUtils.isBlank judges it, falls back to VideoCallManager's current session id. toIds
     * must hold at least one id, because initTcpMessage reads element 0.
     */
    public static TcpOneKeyHomeRequest create(long fromUserId, List<Long> toIds, long stamp,String localSession) {
        TcpOneKeyHomeRequest call = new TcpOneKeyHomeRequest();
        OneKeyHomeInfo oneInfo = new OneKeyHomeInfo();
        oneInfo.setFrom_user_id(fromUserId);
        oneInfo.setTo_ids(toIds);
        oneInfo.setStamp(stamp);
        call.data = oneInfo;
        if(!StringUtils.isBlank(localSession)){
            call.localSession = localSession;
        }else {
            call.localSession = VideoCallManager.getInstance().getSessionId();
        }

        call.initTcpMessage();
        return call;
    }

    /**
     * Envelope example: {"sub_type":28,"data":"{\"type\":\"home\",...}"}. Here data is a JSON
     * string, not a nested object.
     */
    public String toJsonStr() {
        JSONObject object = new JSONObject();
        String dataStr = JsonUtils.toJson(this);
        try {
            object.put("sub_type", 28);
            object.put("data", dataStr);
        }catch (Exception e){

        }
        finally {

        }
        return object.toString();
    }


    /**
     * The trace is built after sendMessage is assigned, from type "home", the first target id as
     * text, and localSession. With toIds [42, 7], only 42 is traced. An empty list throws
     * IndexOutOfBoundsException and a null list throws NullPointerException, in both cases before
     * any ping is sent.
     */
    public void initTcpMessage(){
        sendMessage = new TcpSendMessage(123, toJsonStr().getBytes(Charset.forName("utf-8")), "requestvideocallonekeyhome", toJsonStr());
        TraceBean videoCallTcpTrace = TraceBean.createSendCallTcpBean(type, String.valueOf(data.getTo_ids().get(0)),localSession);
        TraceManager.getInstance().sendPing(videoCallTcpTrace);
    }

    public TcpSendMessage getSendMessage() {
        return sendMessage;
    }

    public static class OneKeyHomeInfo extends BaseSeriableBean {
        private long from_user_id;
        private List<Long> to_ids;
        private long stamp;
        /**
         * Fixed at "Android" and has no accessor, so every request carries that value.
         */
        private String device = "Android";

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
