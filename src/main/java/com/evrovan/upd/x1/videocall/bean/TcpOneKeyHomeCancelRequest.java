/*
 * Builds the message that cancels a one-key-home request. create fills an OneKeyHomeInfo with
 * sender, targets and stamp, takes the session id from VideoCallManager, then calls
 * initTcpMessage. initTcpMessage serializes the whole bean and freezes the result into a
 * TcpSendMessage. The wire text is an envelope whose sub_type is 28 and whose data is the bean's
 * own JSON, carried as a string. Callers then read the prepared message through getSendMessage.
 */
package com.evrovan.upd.x1.videocall.bean;

import com.evrovan.upd.x1.utils.JsonUtils;
import com.evrovan.upd.x1.videocall.base.BaseSeriableBean;
import com.evrovan.upd.x1.videocall.base.BaseTcpBean;
import com.evrovan.upd.x1.videocall.manger.VideoCallManager;

import java.nio.charset.Charset;
import java.util.List;

import org.json.JSONObject;

/** 一键回家取消请求
 */

public class TcpOneKeyHomeCancelRequest extends BaseTcpBean {

    private static final String TAG = "TcpOneKeyHomeCancelRequest";
    public String type = "home_cancle";
    public OneKeyHomeInfo data = new OneKeyHomeInfo();

    /**
     * Transient, so serializers that skip transient fields leave the built message out of the JSON
     * it is itself built from.
     */
    private transient TcpSendMessage sendMessage;

    /**
     * Order matters: data and localSession are set before initTcpMessage, because the message
     * bytes are captured at that call. Changing data afterwards leaves sendMessage stale until
     * initTcpMessage runs again.
     */
    public static TcpOneKeyHomeCancelRequest create(long fromUserId, List<Long> toIds, long stamp){
        TcpOneKeyHomeCancelRequest call = new TcpOneKeyHomeCancelRequest();
        OneKeyHomeInfo oneInfo = new OneKeyHomeInfo();
        oneInfo.setFrom_user_id(fromUserId);
        oneInfo.setTo_ids(toIds);
        oneInfo.setStamp(stamp);
        call.data = oneInfo;
        call.localSession = VideoCallManager.getInstance().getSessionId();

        call.initTcpMessage();
        return call;
    }

    /**
     * Puts the bean's JSON in as a string value, not as a nested object, for example
     * {"sub_type":28,"data":"{\"type\":\"home_cancle\",...}"}. The receiver therefore has to parse
     * data a second time.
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
     * Builds the same envelope as toJsonStr but returns the JSONObject, so callers can add to it
     * or embed it.
     */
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
     * Calls toJsonStr twice, once for the UTF-8 bytes and once for the text; both reflect data as
     * it is at this call. No trace ping is sent here, so an empty target list does not fail.
     */
    public void initTcpMessage(){
        sendMessage = new TcpSendMessage(123, toJsonStr().getBytes(Charset.forName("utf-8")), "requestonekeyhomecancel", toJsonStr());
    }

    public TcpSendMessage getSendMessage() {
        return sendMessage;
    }

    /**
     * Payload serialized under data. The to_ids setter stores the caller's list by reference,
     * without copying it.
     */
    public static class OneKeyHomeInfo extends BaseSeriableBean {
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
