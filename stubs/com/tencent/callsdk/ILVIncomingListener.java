// Stand-in for the Tencent call SDK (callsdk, not served): incoming call callback.
package com.tencent.callsdk;

public interface ILVIncomingListener {
    void onNewIncomingCall(int callId, int callType, ILVIncomingNotification notification);
}
