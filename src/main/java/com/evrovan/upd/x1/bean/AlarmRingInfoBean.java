package com.evrovan.upd.x1.bean;

import java.io.Serializable;
/**
 * 闹钟铃声
 */
public class AlarmRingInfoBean implements Serializable {

    public long id;
    public String name;
    public String amr_url;
    public String mp3_url;
    public int sys;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAmr_url() {
        return amr_url;
    }

    public String getMp3_url() {
        return mp3_url;
    }

    public int getSys() {
        return sys;
    }
}
