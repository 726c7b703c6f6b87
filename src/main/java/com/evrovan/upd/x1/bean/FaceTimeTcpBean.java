package com.evrovan.upd.x1.bean;

import java.io.Serializable;

/**
 * A video call request pushed over TCP; FaceTimeBean is the request that LocalVariable keeps as
 * the current one.
 */
public class FaceTimeTcpBean implements Serializable {

    public static class FaceTimeBean implements Serializable {
    }
}
