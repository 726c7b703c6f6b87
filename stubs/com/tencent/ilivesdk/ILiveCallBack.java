// Stand-in for the Tencent iLive SDK (not served): result callback of an SDK request.
package com.tencent.ilivesdk;

public interface ILiveCallBack {
    void onSuccess(Object data);

    void onError(String module, int errCode, String errMsg);
}
