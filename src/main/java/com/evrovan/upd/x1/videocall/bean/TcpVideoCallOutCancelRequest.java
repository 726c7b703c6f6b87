/*
 * Builds the message that cancels an apply request, typed "apply_cancle". create fills a
 * MakeCallRequest with sender, targets and stamp, takes the session id from VideoCallManager, and
 * calls initTcpMessage. initTcpMessage freezes the sub_type 28 envelope into a TcpSendMessage and
 * logs it. Type, data and message are private and there is no setter for the message, so it
 * changes only when initTcpMessage runs again.
 */
package com.evrovan.upd.x1.videocall.bean;

import com.evrovan.upd.x1.utils.JsonUtils;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.videocall.base.BaseSeriableBean;
import com.evrovan.upd.x1.videocall.base.BaseTcpBean;
import com.evrovan.upd.x1.videocall.manger.VideoCallManager;

import java.nio.charset.Charset;
import java.util.List;

import org.json.JSONObject;

public class TcpVideoCallOutCancelRequest extends BaseTcpBean{
    private String type = "apply_cancle";

    /**
     * Only create sets this; a bean made with the bare constructor keeps data null.
     */
    private MakeCallRequest data;

    private transient TcpSendMessage sendMessage;

    public static TcpVideoCallOutCancelRequest create(long fromUserId, List<Long> toIds,long stamp){
        TcpVideoCallOutCancelRequest call = new TcpVideoCallOutCancelRequest();
        MakeCallRequest videoCall = new MakeCallRequest();
        videoCall.setFrom_user_id(fromUserId);
        videoCall.setTo_ids(toIds);
        videoCall.setStamp(stamp);
        call.data = videoCall;
        call.localSession = VideoCallManager.getInstance().getSessionId();

        call.initTcpMessage();
        return call;
    }

    /**
     * Envelope example: {"sub_type":28,"data":"{\"type\":\"apply_cancle\",...}"}. data is a string
     * value, so the receiver parses it again.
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

    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        String dataStr = JsonUtils.toJson(this);
        try {
            object.put("sub_type", 28);
            object.put("data", dataStr);
        }catch (Exception e){

        }
        finally {

        }
        return object;
    }

    /**
     * No trace ping is sent, so an empty target list is accepted. The JSON is built three times:
     * for the bytes, for the text and for the log line.
     */
    public void initTcpMessage(){
        sendMessage = new TcpSendMessage(123, toJsonStr().getBytes(Charset.forName("utf-8")), "requestvideocalloutcancel", toJsonStr());
        LogUtil.d("111", "send video call cancel request:" + toJsonStr());
    }

    public TcpSendMessage getSendMessage() {
        return sendMessage;
    }

    /**
     * Payload with sender, targets and stamp. The setter stores the caller's list without copying
     * it.
     */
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
}
