// Stand-in for the Tencent call SDK (callsdk, not served): call module settings.
package com.tencent.callsdk;

public class ILVCallConfig {
    private boolean serverTimeStamp;
    private ILVCallNotificationListener notificationListener;
    private long timeOut;
    private boolean autoBusy;

    public ILVCallConfig setServerTimeStamp(boolean serverTimeStamp) {
        this.serverTimeStamp = serverTimeStamp;
        return this;
    }

    public ILVCallConfig setNotificationListener(ILVCallNotificationListener listener) {
        notificationListener = listener;
        return this;
    }

    public ILVCallNotificationListener getNotificationListener() {
        return notificationListener;
    }

    public ILVCallConfig setTimeOut(long timeOut) {
        this.timeOut = timeOut;
        return this;
    }

    public ILVCallConfig setAutoBusy(boolean autoBusy) {
        this.autoBusy = autoBusy;
        return this;
    }
}
