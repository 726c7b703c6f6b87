package com.evrovan.upd.x1.activity;

/**
 * 离线来电时的接听状态
 */
public enum OfflineCallPhase {
    offlineInCallWait,
    offlineInCallsetAutoAccept,
    offlineInCallAccepted
}
