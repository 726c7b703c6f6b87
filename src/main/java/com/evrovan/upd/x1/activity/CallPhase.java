package com.evrovan.upd.x1.activity;

/**
 * 通话页面的通话阶段
 */
public enum CallPhase {
    Waiting,
    LiveVideoing,
    LiveAudioing,
    ConnectTimeOut,
    RejectByTheOtherSide,
    RejectBySelf,
    CancelBySelf,
    CancelByOther,
    HungUp,
    Convert2AudioCall,
    Convert2LowQuality
}
