/*
 * Holds a list of wifi entries and a baby id, which Gson maps from the JSON keys wifis and
 * baby_id.
 */
package com.evrovan.upd.x1.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 实体类
 */
public class TcpWifiInfoBean extends BasePageDataBean {
    private static final long serialVersionUID = 1L;

    @SerializedName("wifis")
    private List<WifiInfoBean> wifis;

    /**
     * Kept as a String here, while TcpGeneralBean stores baby_id as a long.
     */
    @SerializedName("baby_id")
    private String babyId;

    public List<WifiInfoBean> getWifis() {
        return wifis;
    }

    public void setWifis(List<WifiInfoBean> wifis) {
        this.wifis = wifis;
    }

    public String getBabyId() {
        return babyId;
    }

    public void setBabyId(String babyId) {
        this.babyId = babyId;
    }
}
