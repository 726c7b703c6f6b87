package com.evrovan.upd.x1.utils;

/**
 * 应用当前的通话状态
 */
public enum CallStatus {
    Idle,
    inAnOffLineCall
}
