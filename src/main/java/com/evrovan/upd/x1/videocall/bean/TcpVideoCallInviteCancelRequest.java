/*
 * Builds the cancel message for a multi-party invite. create fills InviteInfo with sender,
 * targets, room id and stamp, and takes the session id from VideoCallManager. It then calls
 * initTcpMessage, which freezes the sub_type 28 envelope into a TcpSendMessage and logs the JSON.
 * No trace ping is sent, so the target list is never indexed here.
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

/** 多人呼叫取消请求
 */

public class TcpVideoCallInviteCancelRequest extends BaseTcpBean {

    private static final String TAG = "TcpVideoCallInviteCancelRequest";

    public String type = "invite_cancle";
    public InviteInfo data = new InviteInfo();
    /**
     * Public and transient: callers can read or replace it directly, and serializers that skip
     * transient fields leave it out.
     */
    public transient TcpSendMessage sendMessage;

    /**
     * create never sets server_stamp, so it stays 0 unless setServer_stamp is called and
     * initTcpMessage then runs again.
     */
    public static TcpVideoCallInviteCancelRequest create(long fromUserId, List<Long> toIds, String roomId,long stamp){
        TcpVideoCallInviteCancelRequest call = new TcpVideoCallInviteCancelRequest();
        InviteInfo inviteInfo = new InviteInfo();
        inviteInfo.setFrom_user_id(fromUserId);
        inviteInfo.setTo_ids(toIds);
        inviteInfo.setStamp(stamp);
        inviteInfo.setRoom_id(roomId);
        call.data = inviteInfo;
        call.localSession = VideoCallManager.getInstance().getSessionId();

        call.initTcpMessage();
        return call;
    }

    /**
     * Envelope example: {"sub_type":28,"data":"{\"type\":\"invite_cancle\",...}"}, with data as a
     * string value.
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
     * Returns the same envelope as toJsonStr, as a JSONObject.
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
     * Serializes three times: for the bytes, for the text, and for the debug log. All three
     * reflect data as it stands at this call. The label string is the same one
     * TcpVideoCallInviteRequest passes.
     */
    public void initTcpMessage(){
        sendMessage = new TcpSendMessage(123, toJsonStr().getBytes(Charset.forName("utf-8")), "requestvideocallinvite", toJsonStr());
        LogUtil.d(TAG + "_Video_Call", "send video call invite cancel request:" + toJsonStr());
    }

    public TcpSendMessage getSendMessage() {
        return sendMessage;
    }

    /**
     * Same shape as the invite payload, plus server_stamp. to_ids is kept by reference, so later
     * edits to the caller's list appear on the next serialization but not in a message that is
     * already built.
     */
    public static class InviteInfo extends BaseSeriableBean {
        private long from_user_id;
        private String room_id;
        private List<Long> to_ids;
        private long stamp;
        private long server_stamp;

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

        public String getRoom_id() {
            return room_id;
        }

        public void setRoom_id(String room_id) {
            this.room_id = room_id;
        }

        public long getServer_stamp() {
            return server_stamp;
        }

        public void setServer_stamp(long server_stamp) {
            this.server_stamp = server_stamp;
        }
    }

    /**
     * Replacing the message does not touch data, and a later initTcpMessage overwrites the
     * replacement.
     */
    public void setSendMessage(TcpSendMessage sendMessage) {
        this.sendMessage = sendMessage;
    }
}
