package com.evmerel.account.oauth;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 授权结果: status, and on success the code or access token with its scope and lifetime.
 */
public class OauthResult implements Parcelable {
    private int statusCode;
    private String statusMsg;
    private String code;
    private String accesstoken;
    private String scope;
    private int expireIn;

    public OauthResult() {
    }

    protected OauthResult(Parcel in) {
        statusCode = in.readInt();
        statusMsg = in.readString();
        code = in.readString();
        accesstoken = in.readString();
        scope = in.readString();
        expireIn = in.readInt();
    }

    public static final Creator<OauthResult> CREATOR = new Creator<OauthResult>() {
        @Override
        public OauthResult createFromParcel(Parcel in) {
            return new OauthResult(in);
        }

        @Override
        public OauthResult[] newArray(int size) {
            return new OauthResult[size];
        }
    };

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getStatusMsg() {
        return statusMsg;
    }

    public void setStatusMsg(String statusMsg) {
        this.statusMsg = statusMsg;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getAccesstoken() {
        return accesstoken;
    }

    public void setAccesstoken(String accesstoken) {
        this.accesstoken = accesstoken;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public int getExpireIn() {
        return expireIn;
    }

    public void setExpireIn(int expireIn) {
        this.expireIn = expireIn;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(statusCode);
        dest.writeString(statusMsg);
        dest.writeString(code);
        dest.writeString(accesstoken);
        dest.writeString(scope);
        dest.writeInt(expireIn);
    }

    @Override
    public String toString() {
        return "OauthResult{statusCode=" + statusCode + ", statusMsg='" + statusMsg + "', scope='" + scope
                + "', expireIn=" + expireIn + "}";
    }
}
