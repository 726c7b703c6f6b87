/*
 * Maps a JSON object with snake_case keys onto camelCase fields through Gson SerializedName,
 * including a nested list of WifiInfoBean entries, and adds a formatted text view of the size
 * field.
 */
package com.evrovan.upd.x1.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TimoSetSaveTrfcWifiInfoBean extends BasePageDataBean {
    private static final long serialVersionUID = 1L;
    @SerializedName("timo_online")
    private int timoOnline;
    @SerializedName("flow_save_mode")
    private int flowSaveMode;
    @SerializedName("flow_size")
    private int flowSize;
    @SerializedName("saved_wifis")
    private List<WifiInfoBean> savedWifis;

    public int getTimoOnline() {
        return timoOnline;
    }

    public void setTimoOnline(int timoOnline) {
        this.timoOnline = timoOnline;
    }

    public int getFlowSaveMode() {
        return flowSaveMode;
    }

    public void setFlowSaveMode(int flowSaveMode) {
        this.flowSaveMode = flowSaveMode;
    }

    public int getFlowSize() {
        return flowSize;
    }

    public void setFlowSize(int flowSize) {
        this.flowSize = flowSize;
    }

    /**
     * Returns the held list reference, or null when neither deserialization nor the setter
     * supplied one.
     */
    public List<WifiInfoBean> getSavedWifis() {
        return savedWifis;
    }

    public void setSavedWifis(List<WifiInfoBean> savedWifis) {
        this.savedWifis = savedWifis;
    }


    /**
     * Integer division by 1,000,000 truncates, so 2,500,000 gives "2M" and any value under
     * 1,000,000 gives "0M".
     */
    public String flowSize() {
        return (flowSize / 1000000) + "M";

    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }
}
