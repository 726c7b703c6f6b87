/*
 * TCP bean whose type defaults to home_abort and whose data block carries the caller's id, head
 * URL, name, local and server stamps, a source and a signature.
 */
package com.evrovan.upd.x1.videocall.bean;

import com.evrovan.upd.x1.videocall.base.BaseSeriableBean;
import com.evrovan.upd.x1.videocall.base.BaseTcpBean;

public class TcpHomeAbort extends BaseTcpBean{
    public String type="home_abort";//根据不同的命令字绑定不同的type来做一次拦截，然后不同的type有不同的对应的响应处理方法，即列表中的状态的转换
    public TcpHomeAbortRequest data;//请求数据区
    /**
     * Static nested, so instances can be built without an enclosing TcpHomeAbort.
     */
    public static class TcpHomeAbortRequest extends BaseSeriableBean {
        public long from_user_id;//通话的主叫id
        public String from_head_url;//通话发起者头像的URL
        public String from_name;//通话发起者名称
        public long stamp;//十位本地时间戳
        public long server_stamp;//十位服务器时间戳
        public String source;
        public String sig;//签名

    }
}
