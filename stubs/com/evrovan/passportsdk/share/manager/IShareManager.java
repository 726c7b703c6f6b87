/* Stand-in for the passport SDK's WeChat/Weibo share manager interface. */
package com.evrovan.passportsdk.share.manager;

import android.content.Context;

import com.evrovan.passportsdk.IResponseUIListener;
import com.evrovan.passportsdk.share.entity.WeChatShareObject;
import com.evrovan.passportsdk.share.entity.WeiboShareObject;

public interface IShareManager {

    enum ShareType {
        SHARE_TO_WECHAT_TYPE_FILE, SHARE_TO_WECHAT_TYPE_IMAGE, SHARE_TO_WECHAT_TYPE_WEBPAGE,
        SHARE_TO_WEIBO_TYPE_IMAGE, SHARE_TO_WEIBO_TYPE_WEBPAGE
    }

    boolean isInstalled(Context context);

    void share(WeChatShareObject shareObject, IResponseUIListener listener);

    void share(WeiboShareObject shareObject, IResponseUIListener listener);
}
