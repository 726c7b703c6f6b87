package com.evrovan.upd.x1.http.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 服务器返回的code|data|message格式的数据，SignInterceptor在末尾加上__tm_ext_info
 */
public class HttpData<T> {

    private int code;
    private String message;
    private T data;
    @SerializedName("__tm_ext_info")
    private ExtInfo extInfo;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    public ExtInfo getExtInfo() {
        return extInfo;
    }

    public static class ExtInfo {
        public String requestUrl;
    }
}
