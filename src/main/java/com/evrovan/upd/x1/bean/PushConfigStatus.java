/*
 * Holds a single public int, type, which defaults to 0.
 */
package com.evrovan.upd.x1.bean;

public class PushConfigStatus {
    public int type;

    public PushConfigStatus() {
    }
}
