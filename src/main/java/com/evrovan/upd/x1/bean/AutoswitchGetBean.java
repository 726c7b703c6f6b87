package com.evrovan.upd.x1.bean;

/**
 * 定时开关机设置
 */
public class AutoswitchGetBean {

    private int on;
    private int off;
    private int open;

    public int getOn() {
        return on;
    }

    public int getOff() {
        return off;
    }

    public int getOpen() {
        return open;
    }
}
