package com.evrovan.upd.x1.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 手表对wifi操作的结果
 */
public class TcpWifiOprationBean extends BasePageDataBean {
    private static final long serialVersionUID = 1L;

    private long id;
    private String ssid;
    private int type;

    public long getId() {
        return id;
    }

    public String getSsid() {
        return ssid;
    }

    public int getType() {
        return type;
    }

    @SerializedName("op_type")
    private int opType;
    @SerializedName("op_res")
    private int opRes;
    @SerializedName("auth_res")
    private int authRes;
    @SerializedName("baby_id")
    private long babyId;

    public int getOpType() {
        return opType;
    }

    public int getAuthRes() {
        return authRes;
    }

    public long getBabyId() {
        return babyId;
    }

    public boolean opIsSuccess() {
        return opRes == 0;
    }

    public boolean authIsSuccess() {
        return authRes == 1;
    }
}
