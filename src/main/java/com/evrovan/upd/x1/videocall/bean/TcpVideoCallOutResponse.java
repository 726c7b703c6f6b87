/*
 * Models the reply to an outgoing call: a server stamp, the caller id, a sig, and one
 * Resp2UserBean per target carrying its stat and camera_stat. toJson and toJsonStr wrap the
 * serialized bean in an outer object with a sub_type. initTcpMessage turns that text into a
 * TcpSendMessage.
 */
package com.evrovan.upd.x1.videocall.bean;

import com.evrovan.upd.x1.utils.JsonUtils;
import com.evrovan.upd.x1.videocall.base.BaseSeriableBean;
import com.evrovan.upd.x1.videocall.base.BaseTcpBean;

import java.nio.charset.Charset;
import java.util.List;

import org.json.JSONObject;

/**
 * Description 作为主叫方发起呼叫的回复
 */

public class TcpVideoCallOutResponse extends BaseTcpBean {
    public RespCallRequest data;
    public transient TcpSendMessage sendMessage;
    public String type = "apply_resp";

    public String toJsonStr() {
        JSONObject json = new JSONObject();
        String jsonStr = JsonUtils.toJson(this);
        try {
            int subType = 28;
            json.put("sub_type", subType);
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
        // Unlike the request, the packet body here is the raw UTF-8 bytes of the outer JSON text,
        // not a packet built by Utils.createJSONPacket. The text is produced twice, once for the
        // bytes and once for the label.
        sendMessage = new TcpSendMessage(123, toJsonStr().getBytes(Charset.forName("utf-8")), "responsevideocallout", toJsonStr());
    }

    public TcpSendMessage getSendMessage() {
        return sendMessage;
    }

    public void setSendMessage(TcpSendMessage sendMessage) {
        this.sendMessage = sendMessage;
    }


    public static class RespCallRequest extends BaseSeriableBean {
        public long server_stamp;
        public long from_user_id;
        public String sig;
        public List<Resp2UserBean> resp;
    }

    public static class Resp2UserBean extends BaseSeriableBean {
        public long to_id;
        public int stat;
        public int camera_stat;
    }

}
