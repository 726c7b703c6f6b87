/*
 * Holds an incoming multi-party invite. data names the inviter, the room_id, source, head URL,
 * stamps and sig. type has no default, so it holds whatever the incoming JSON supplies.
 */
package com.evrovan.upd.x1.videocall.bean;

import com.evrovan.upd.x1.videocall.base.BaseSeriableBean;
import com.evrovan.upd.x1.videocall.base.BaseTcpBean;

/** 多人邀请我
 */

public class TcpVideoCallInviteMeRequest extends BaseTcpBean {

    public String type;
    public InviteInfo data;

    public static class InviteInfo extends BaseSeriableBean {
        public long from_user_id;
        public String room_id;
        public String from_name;
        public String source;
        public String from_head_url;
        public long stamp;
        public String sig;
        public long server_stamp;
    }
}
