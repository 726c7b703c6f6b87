// Stand-in for the Tencent iLive SDK (not served): the SDK entry; no audio/video engine runs here,
// it holds the app id and hands out the stand-in video control and IM manager.
package com.tencent.ilivesdk;

import android.content.Context;

import com.tencent.TIMManager;
import com.tencent.av.sdk.AVContext;
import com.tencent.av.sdk.AVVideoCtrl;

public class ILiveSDK {
    private static final ILiveSDK instance = new ILiveSDK();
    private Context context;
    private int appId;
    private int accountType;
    private final AVVideoCtrl videoCtrl = new AVVideoCtrl();

    public static ILiveSDK getInstance() {
        return instance;
    }

    public void initSdk(Context context, int appId, int accountType) {
        this.context = context;
        this.appId = appId;
        this.accountType = accountType;
    }

    /** No engine context exists without the native SDK. */
    public AVContext getAVContext() {
        return null;
    }

    public AVVideoCtrl getAvVideoCtrl() {
        return videoCtrl;
    }

    public TIMManager getTIMManger() {
        return TIMManager.getInstance();
    }
}
