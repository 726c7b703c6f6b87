/*
 * Holds the server's apply_resp reply to a call request: the caller id, a server stamp and one
 * Resp2UserBean per callee. Each of those gives a to_id, a reachability stat and a camera_stat.
 * All fields are public, and the class contains no code that parses or sends them.
 */
package com.evrovan.upd.x1.jvideocall.bean;

import com.evrovan.upd.x1.videocall.base.BaseSeriableBean;
import com.evrovan.upd.x1.videocall.base.BaseTcpBean;
import com.evrovan.upd.x1.videocall.bean.TcpSendMessage;

import java.util.List;

public class TcpJVideoCallOutResponse extends BaseTcpBean {

    /**
     * type : apply_resp
     * data : {"from_user_id":100000,"from_user_password":null,"server_stamp":1478663916,"resp":[{"to_id":700001,"stat":4},{"to_id":700002,"stat":4},{"to_id":700003,"stat":5,"camera_stat":1}]}
     */

    public static class RespCallRequest extends BaseSeriableBean{
        /**
         * from_user_id : 100000
         * from_user_password : null
         * server_stamp : 1478663916
         * resp : [{"to_id":700001,"stat":4},{"to_id":700002,"stat":4},{"to_id":700003,"stat":5,"camera_stat":1}]
         */

            public long from_user_id;

            public String from_user_password;

            public long server_stamp;

            public List<Resp2UserBean> resp;
        }

        public static class Resp2UserBean extends BaseSeriableBean{
        /**
         * stat : 0.尚未发起连通检测 1.正在连通检测 2.连通 3.不连通 4.该用户不在线 5.该用户已存在一路
         视频中 6.该用户呼叫次数过多
         * camera_stat : 0.未知 1.已上电 2.未上电
         */

            public long to_id;
            /**
             * An int left unset stays 0, which the stat codes above also use as a real state.
             */
            public int stat;
            public int camera_stat;

        }




    public String type = "apply_resp";
    public RespCallRequest data;

    /**
     * Transient, so Java serialization skips it; nothing in this class assigns it.
     */
    public transient TcpSendMessage sendMessage;


}
