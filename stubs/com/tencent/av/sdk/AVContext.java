// Stand-in for the Tencent AV SDK (not served): the engine context and its room.
package com.tencent.av.sdk;

public class AVContext {
    private Object room;

    public Object getRoom() {
        return room;
    }
}
