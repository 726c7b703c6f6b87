package com.evrovan.upd.x1.bean;

/**
 * 健康档案列表的返回
 */
public class HealthProfileInfoBean {

    private int code;
    private Object data;

    public int getCode() {
        return code;
    }

    public Object getData() {
        return data;
    }
}
