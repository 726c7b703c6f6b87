package com.evrovan.upd.x1.bean;

/**
 * 定时开关机设置
 */
public class AutoswitchGetBean {

    private String on;
    private String off;
    private int open;

    public String getOn() {
        return on;
    }

    public String getOff() {
        return off;
    }

    public int getOpen() {
        return open;
    }
}
