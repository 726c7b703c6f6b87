package com.evrovan.upd.x1.bean;

import java.io.Serializable;
import com.google.gson.annotations.SerializedName;

/**
 * tcp通用消息：sub_type决定data的类型
 */
public class TcpCommonBean<T> implements Serializable {

    private T data;
    private Message message;

    public T getData() {
        return data;
    }

    public Message getMessage() {
        return message;
    }

    @SerializedName("sub_type")
    private int subType;

    public int getSubType() {
        return subType;
    }

    public static class Message implements Serializable {
    }
}
