package com.evmerel.account.oauth;

/**
 * 用户信息结果: the server's JSON, or an error status.
 */
public class UserInfoResult {
    private int statusCode;
    private String statusMsg;
    private String json;

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setStatusMsg(String statusMsg) {
        this.statusMsg = statusMsg;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusMsg() {
        return statusMsg;
    }

    public String getJson() {
        return json;
    }
}
