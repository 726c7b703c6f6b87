/*
 * Holds the reply to a multi-party invite cancel. data carries the server sig and server_stamp,
 * the sender id, and a resp list of per-target entries, each giving to_id, stat and camera_stat.
 * All fields are public so a deserializer can fill them directly.
 */
package com.evrovan.upd.x1.videocall.bean;

import com.evrovan.upd.x1.videocall.base.BaseSeriableBean;
import com.evrovan.upd.x1.videocall.base.BaseTcpBean;

import java.util.List;

/** 多人呼叫取消请求 返回
 */

public class TcpVideoCallInviteCancelResp extends BaseTcpBean {

    public String type = "invite_cancle_resp";
    public RespCallRequest data;

    public static class RespCallRequest extends BaseSeriableBean {
        public String sig;
        public long server_stamp;
        public long from_user_id;
        public List<Resp2UserBean> resp;
    }

    public static class Resp2UserBean extends BaseSeriableBean {
        public long to_id;
        public int stat;
        public int camera_stat;
    }
}
