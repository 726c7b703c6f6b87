/*
 * Holder of three public int fields, open, on and off, each 0 until assigned.
 */
package com.evrovan.upd.x1.bean;

public class AutoSwitchBean {
    public int open;

    public int on;
    public int off;
}
