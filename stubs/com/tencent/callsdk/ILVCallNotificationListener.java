// Stand-in for the Tencent call SDK (callsdk, not served): in-call notification callback.
package com.tencent.callsdk;

public interface ILVCallNotificationListener {
    void onRecvNotification(int callId, ILVCallNotification notification);
}
