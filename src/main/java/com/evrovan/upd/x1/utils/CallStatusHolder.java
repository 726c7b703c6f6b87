package com.evrovan.upd.x1.utils;

/**
 * 保存应用当前的通话状态，通话页面关闭时置回 Idle
 */
public class CallStatusHolder {
    public static volatile CallStatus status = CallStatus.Idle;
}
