// Stand-in for the Tencent QAL SDK (not served): keeps the connection listener; no channel runs.
package com.tencent.qalsdk;

public class QALSDKManager {
    private static final QALSDKManager instance = new QALSDKManager();
    private QALConnListener connListener;

    public static QALSDKManager getInstance() {
        return instance;
    }

    public void setConnectionListener(QALConnListener listener) {
        connListener = listener;
    }
}
