// Stand-in for the Tencent QAL SDK (not served): connection state callbacks of the IM channel.
package com.tencent.qalsdk;

public interface QALConnListener {
    void onConnected();

    void onDisconnected(int code, String desc);

    void onWifiNeedAuth(String name);
}
