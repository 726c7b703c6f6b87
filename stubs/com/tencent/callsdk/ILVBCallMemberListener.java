// Stand-in for the Tencent call SDK (callsdk, not served): member camera/mic/presence callbacks.
package com.tencent.callsdk;

public interface ILVBCallMemberListener {
    void onCameraEvent(String id, boolean bEnable);

    void onMicEvent(String id, boolean bEnable);

    void onMemberEvent(String id, boolean bEnter);
}
