/*
 * Holds a received call notice. Its data carries the caller's id, name, source, head URL, stamp,
 * sig and server_stamp, filled from incoming JSON through public fields.
 */
package com.evrovan.upd.x1.videocall.bean;

import com.evrovan.upd.x1.videocall.base.BaseSeriableBean;
import com.evrovan.upd.x1.videocall.base.BaseTcpBean;

public class TcpOtherReceiveMyCall extends BaseTcpBean{
    public String type;
    public CallInInfo data;

    /**
     * Prints only id, name, source and stamp. data must be set before calling this, since it is
     * dereferenced without a null check.
     */
    @Override
    public String toString() {
        return "from_user_id:" + data.from_user_id + ",from_name:" + data.from_name + ",source:" + data.source + ",stamp:" + data.stamp;
    }

    public static class CallInInfo extends BaseSeriableBean {
        public long from_user_id;
        public String from_name;
        public String source;
        public String from_head_url;
        public long stamp;
        public String sig;
        public long server_stamp;
    }
}
