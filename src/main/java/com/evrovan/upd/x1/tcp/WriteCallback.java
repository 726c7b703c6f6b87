/*
 * Reports each queued packet's outcome from WriteThread: success, a socket IOException, or another
 * exception.
 */
package com.evrovan.upd.x1.tcp;

import com.evrovan.upd.x1.tcp.bean.DataWrapper;

import java.io.IOException;

public interface WriteCallback {

    void postSuccess(DataWrapper dp);

    void postIOError(DataWrapper dp, IOException e);
    
    void postError(DataWrapper dp, Exception e);
}
