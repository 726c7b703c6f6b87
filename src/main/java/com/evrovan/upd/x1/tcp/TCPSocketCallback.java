/*
 * Receives connection events and parsed frames from TCPSocket; tcpReceive may get null.
 */
package com.evrovan.upd.x1.tcp;

import com.evrovan.upd.x1.tcp.bean.DataWrapper;

public interface TCPSocketCallback {
    public static final int TCP_DISCONNECTED = 0, TCP_CONNECTED = 1, TCP_DATA = 2;

    public void tcpConnected();
    public void tcpReceive(DataWrapper dp);
    public void tcpDisconnect();
}
