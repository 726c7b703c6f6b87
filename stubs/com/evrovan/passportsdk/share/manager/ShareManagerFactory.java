/*
 * Stand-in for the passport SDK's share manager factory (WeChat and Weibo sharing). There is no
 * WeChat or Weibo client here, so a manager says the client is not installed and fails every share.
 */
package com.evrovan.passportsdk.share.manager;

import android.content.Context;

import com.evrovan.passportsdk.IResponseUIListener;
import com.evrovan.passportsdk.share.entity.WeChatShareObject;
import com.evrovan.passportsdk.share.entity.WeiboShareObject;

public class ShareManagerFactory {

    public enum ProviderType {
        WECHAT, WEIBO
    }

    private static ShareManagerFactory instance;

    public static synchronized ShareManagerFactory getInstance(Context context) {
        if (instance == null) {
            instance = new ShareManagerFactory();
        }
        return instance;
    }

    public IShareManager createShareManager(Context context, final ProviderType type) {
        return new IShareManager() {
            @Override
            public boolean isInstalled(Context context) {
                return false;
            }

            @Override
            public void share(WeChatShareObject shareObject, IResponseUIListener listener) {
                listener.onFail(-1, type + " is not installed");
            }

            @Override
            public void share(WeiboShareObject shareObject, IResponseUIListener listener) {
                listener.onFail(-1, type + " is not installed");
            }
        };
    }
}
