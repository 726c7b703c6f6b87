package com.evrovan.upd.x1.bean;

import java.io.Serializable;

/**
 * 绑定手表的确认消息
 */
public class BindTimoConfirmBean implements Serializable {

    private String type;
    private String binded_user_id;
    private String udid;
    private String phone;

    public String getType() {
        return type;
    }

    public String getBinded_user_id() {
        return binded_user_id;
    }

    public String getUdid() {
        return udid;
    }

    public String getPhone() {
        return phone;
    }

}
