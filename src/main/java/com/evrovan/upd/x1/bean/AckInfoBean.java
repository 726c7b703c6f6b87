package com.evrovan.upd.x1.bean;

import java.io.Serializable;

/**
 * 服务器对发送消息的确认
 */
public class AckInfoBean implements Serializable {

    public String id;
    public int type;
    public String url;
    public long stamp;

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public long getStamp() {
        return stamp;
    }

}
