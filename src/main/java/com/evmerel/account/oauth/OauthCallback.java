package com.evmerel.account.oauth;

/**
 * 授权回调
 */
public interface OauthCallback {
    void onStartLoading();

    void onResult(OauthResult result);

    void onEndLoading();
}
