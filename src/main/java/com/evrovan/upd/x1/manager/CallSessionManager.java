package com.evrovan.upd.x1.manager;

import com.evrovan.upd.x1.utils.CallStatus;
import com.evrovan.upd.x1.utils.CallStatusHolder;

/**
 * 通话会话管理：通话结束时释放会话状态
 */
public class CallSessionManager {
    private static final CallSessionManager instance = new CallSessionManager();

    public static CallSessionManager getInstance() {
        return instance;
    }

    public void release() {
        CallStatusHolder.status = CallStatus.Idle;
    }
}
