/* Stand-in for the Weibo SDK's share response; errCode 0 ok, 1 canceled, 2 failed. */
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
    public int errCode;
    public String errMsg;
}
