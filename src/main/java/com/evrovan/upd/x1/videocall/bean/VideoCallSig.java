/*
 * Serializable bean that carries a single sig string.
 */
package com.evrovan.upd.x1.videocall.bean;

import com.evrovan.upd.x1.videocall.base.BaseSeriableBean;

public class VideoCallSig extends BaseSeriableBean {
    public String sig;
}
