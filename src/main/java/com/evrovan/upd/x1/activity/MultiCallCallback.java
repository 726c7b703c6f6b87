package com.evrovan.upd.x1.activity;

import android.widget.Toast;

import com.evrovan.upd.x1.utils.AppLogger;
import com.tencent.ilivesdk.ILiveCallBack;

/**
 * 多人呼叫结果：失败时提示并关闭页面
 */
public class MultiCallCallback implements ILiveCallBack {
    private final LiveVideoCommunicateActivity activity;

    public MultiCallCallback(LiveVideoCommunicateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object data) {
        AppLogger.log(LiveVideoCommunicateActivity.TAG + "_Video_Call", "makeCall success:" + data);
    }

    @Override
    public void onError(String module, int errCode, String errMsg) {
        AppLogger.log(LiveVideoCommunicateActivity.TAG + "_Video_Call", "makeCall failed:" + module + "|" + errCode + "|" + errMsg);
        Toast.makeText(activity, "呼叫失败:" + errMsg, Toast.LENGTH_SHORT).show();
        activity.finishAfterDelay(2);
    }
}
