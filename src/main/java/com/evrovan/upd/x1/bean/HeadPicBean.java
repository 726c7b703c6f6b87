/*
 * Maps the JSON keys "100x100" and "200x200" onto Java fields.
 */
package com.evrovan.upd.x1.bean;

import com.google.gson.annotations.SerializedName;

public class HeadPicBean {
    /**
     * Needed because the JSON key starts with a digit and so cannot be a Java field name.
     */
    @SerializedName("100x100")
    public String image_100_100;
    @SerializedName("200x200")
    public String image_200_200;
}
