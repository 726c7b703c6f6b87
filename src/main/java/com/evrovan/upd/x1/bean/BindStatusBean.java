package com.evrovan.upd.x1.bean;

import java.io.Serializable;

/**
 * QQ、手机号等绑定状态
 */
public class BindStatusBean implements Serializable {

    public static final int TYPE_MAIN = 1;
    public static final int TYPE_SUB = 2;

    private int type;
    private int binded;
    private int connected;
    private int open;
    private String nickname;
    private String phone;

    public int getType() {
        return type;
    }

    public int getBinded() {
        return binded;
    }

    public int getConnected() {
        return connected;
    }

    public int getOpen() {
        return open;
    }

    public void setOpen(int open) {
        this.open = open;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPhone() {
        return phone;
    }
}
