/*
 * Holds only a baby id, which Gson reads from the JSON key baby_id into a String field.
 */
package com.evrovan.upd.x1.bean;

import com.google.gson.annotations.SerializedName;

//{
//        "baby_id":12343
//        }
public class TcpWifiStatusBean extends BasePageDataBean {
    @SerializedName("baby_id")
    private String babyId;

    public String getBabyId() {
        return babyId;
    }

    public void setBabyId(String babyId) {
        this.babyId = babyId;
    }
}
