/*
 * Stand-in for the passport SDK's login manager factory. No QQ or Weibo sign-in service is
 * rebuilt, so a manager holds no third-party session and its logout has nothing to end.
 */
package com.evrovan.passportsdk;

import android.content.Context;

import com.evrovan.passportsdk.entity.UserEntity;

public class LoginManagerFactory {

    public enum ProviderType {
        QQ, WEIBO
    }

    private static LoginManagerFactory instance;

    private LoginManagerFactory() {
    }

    public static synchronized LoginManagerFactory getInstance(Context context) {
        if (instance == null) {
            instance = new LoginManagerFactory();
        }
        return instance;
    }

    public ILoginManager createLoginManager(Context context, UserEntity user, ProviderType type) {
        return new ILoginManager() {
            @Override
            public void logout() {
            }
        };
    }
}
