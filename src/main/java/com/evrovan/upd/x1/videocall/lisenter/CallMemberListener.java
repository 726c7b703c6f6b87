/*
 * Extends the SDK call-member listener with one extra callback reporting a user's join or leave.
 */
package com.evrovan.upd.x1.videocall.lisenter;

import com.tencent.callsdk.ILVBCallMemberListener;

/**
 * 成员操作监听
 */
public interface CallMemberListener extends ILVBCallMemberListener  {
    void onMemberEvent(String userId, boolean isJoin);
}
