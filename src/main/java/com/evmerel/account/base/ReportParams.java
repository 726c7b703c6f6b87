/*
 * A plain holder of public report fields with no behavior; appid starts with a fixed value, and
 * the other fields default to zero, false or null.
 */
package com.evmerel.account.base;

public class ReportParams {
    public String appid = "011";

    public String imei;
    public String sdkVersion;
    public int appVersionCode;
    public int requestType = 0;
    public boolean isSilentAuth = false;
    public int authType = 0;
    public String appID;

    public int app_version_code;
}
