package com.evrovan.upd.x1.bean;

import java.io.Serializable;

/**
 * tcp登录的应答
 */
public class AppLoginBean implements Serializable {

    private int status;
    private int error_code;
    public String msg;
    private String family_id;

    public int getStatus() {
        return status;
    }

    public int getError_code() {
        return error_code;
    }

    public String getFamily_id() {
        return family_id;
    }

}
