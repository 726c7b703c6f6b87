/*
 * Holds just one int field, the SOS switch state.
 */
package com.evrovan.upd.x1.bean;

public class SOSInfo {
    public int sos_switch; //SOS开关，1开，0关
}
