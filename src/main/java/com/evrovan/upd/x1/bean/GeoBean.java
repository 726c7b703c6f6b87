/*
 * Base-bean response holding one user's address, online, bind and GPS flags.
 */
package com.evrovan.upd.x1.bean;

public class GeoBean extends TmBaseBean {
    public String address;
    public int online;
    public int binded;
    public int gps_switcher;
    public String geo;
    public String user_id;
}
