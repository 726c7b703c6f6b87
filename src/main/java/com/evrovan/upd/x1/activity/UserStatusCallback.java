package com.evrovan.upd.x1.activity;

import android.widget.Toast;

import com.evrovan.upd.x1.utils.AppLogger;
import com.tencent.ilivesdk.core.ILiveLoginManager;

/**
 * 账号被挤下线时提示并关闭通话页面
 */
public class UserStatusCallback implements ILiveLoginManager.TILVBStatusListener {
    private final LiveVideoCommunicateActivity activity;

    public UserStatusCallback(LiveVideoCommunicateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onForceOffline(int error, String message) {
        AppLogger.log(LiveVideoCommunicateActivity.TAG + "_Video_Call", "onForceOffline:" + error + "|" + message);
        Toast.makeText(activity, "账号已在其他设备登录", Toast.LENGTH_SHORT).show();
        activity.finishAfterDelay(2);
    }
}
