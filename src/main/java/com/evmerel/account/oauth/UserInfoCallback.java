package com.evmerel.account.oauth;

/**
 * 用户信息回调
 */
public interface UserInfoCallback {
    void onUseInfoResult(UserInfoResult result);
}
