/*
 * Builds the TCP request that turns a one-key-home session into a video call. create fills a
 * MakeCallRequest, takes the session from VideoCallManager and prepares the message. type and data
 * are private with no getters, so after creation only the prepared TcpSendMessage is exposed.
 * Unlike the hang-up and incoming-call beans, it sends no trace ping and skips
 * Utils.createJSONPacket.
 */
package com.evrovan.upd.x1.videocall.bean;

import com.evrovan.upd.x1.utils.JsonUtils;
import com.evrovan.upd.x1.videocall.base.BaseSeriableBean;
import com.evrovan.upd.x1.videocall.base.BaseTcpBean;
import com.evrovan.upd.x1.videocall.manger.VideoCallManager;

import java.nio.charset.Charset;
import java.util.List;

import org.json.JSONObject;

/**
 * Description: 一键回家转为视频通话对应的tcpbean
 */

public class TcpOneKeyHome2VideoCall extends BaseTcpBean {
    private static final String TAG = "TcpOneKeyHome2VideoCall";
    /**
     * No setter exists, so every instance keeps home_change_video.
     */
    private String type = "home_change_video";

    private MakeCallRequest data;//请求数据区

    /**
     * Transient, so Java serialization of the bean leaves the prepared message out.
     */
    private transient TcpSendMessage sendMessage;

    public static class MakeCallRequest extends BaseSeriableBean {
        private long from_user_id;//通话的主叫id
        private List<Long> to_ids;//通话的被叫id列表
        private long stamp;//十位服务器时间戳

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

    public static TcpOneKeyHome2VideoCall create(long fromUserId, List<Long> to_ids, long stamp) {
        TcpOneKeyHome2VideoCall makeCall = new TcpOneKeyHome2VideoCall();
        MakeCallRequest data = new MakeCallRequest();
        data.setFrom_user_id(fromUserId);
        data.setTo_ids(to_ids);
        data.setStamp(stamp);
        makeCall.data = data;
        // The session is read once here; a bean keeps whatever getSessionId returned at creation.
        makeCall.localSession = VideoCallManager.getInstance().getSessionId();
        makeCall.initTcpMessage();
        return makeCall;
    }

    public String toJsonStr() {
        JSONObject jsonObject = new JSONObject();
        // The bean's JSON is embedded as a string, so data holds escaped JSON text; put exceptions
        // are ignored.
        String data = JsonUtils.toJson(this);
        try {
            jsonObject.put("sub_type", 28);
            jsonObject.put("data", data);
        } catch (Exception e) {
            //ignore
        } finally {
            data = null;
        }
        return jsonObject.toString();
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        String data = JsonUtils.toJson(this);
        try {
            jsonObject.put("sub_type", 28);
            jsonObject.put("data", data);
        } catch (Exception e) {
            //ignore
        } finally {
            data = null;
        }
        return jsonObject;
    }


    public void initTcpMessage() {
        // The body is the UTF-8 bytes of the JSON wrapper itself; toJsonStr runs twice,
        // serializing the bean twice, both times before sendMessage is assigned.
        sendMessage = new TcpSendMessage(123, toJsonStr().getBytes(Charset.forName("utf-8")), "onekeyhome2videocall", toJsonStr());
    }


    public TcpSendMessage getSendMessage() {
        return sendMessage;
    }

    public void setSendMessage(TcpSendMessage sendMessage) {
        this.sendMessage = sendMessage;
    }

}
