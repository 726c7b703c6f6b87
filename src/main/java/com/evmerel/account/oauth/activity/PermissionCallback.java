package com.evmerel.account.oauth.activity;

public interface PermissionCallback {
    void onPermissonRequestResult(boolean permissionGrant);
}
