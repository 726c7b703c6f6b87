package com.evrovan.upd.x1.bean;

/**
 * code|data|message格式的数据
 */
public class BasePageBean<T> {

    private int code;
    private String message;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
