// Stand-in for the Tencent iLive SDK (not served): login to the call service; the stand-in keeps
// the signed-in user locally, as no service is reached.
package com.tencent.ilivesdk.core;

import com.tencent.TIMManager;
import com.tencent.ilivesdk.ILiveCallBack;

public class ILiveLoginManager {
    private static final ILiveLoginManager instance = new ILiveLoginManager();
    private TILVBStatusListener statusListener;

    public interface TILVBStatusListener {
        void onForceOffline(int error, String message);
    }

    public static ILiveLoginManager getInstance() {
        return instance;
    }

    public void iLiveLogin(String id, String sig, ILiveCallBack callBack) {
        TIMManager.getInstance().setLoginUser(id);
        if (callBack != null) {
            callBack.onSuccess(id);
        }
    }

    public void iLiveLogout(ILiveCallBack callBack) {
        TIMManager.getInstance().setLoginUser("");
        if (callBack != null) {
            callBack.onSuccess(0);
        }
    }

    public String getMyUserId() {
        return TIMManager.getInstance().getLoginUser();
    }

    public void setUserStatusListener(TILVBStatusListener listener) {
        statusListener = listener;
    }
}
