/*
 * Plain record of account fields as public members with no methods; status-like values are
 * strings, while client_mobile and server_stamp hold nested DeviceBean and GameBean objects.
 */
package com.evrovan.upd.x1.bean;

public class UserBean {
    public String uniqname;
    public String avatarurl;
    public String large_avatar;
    public String gender;
    public String uid;
    public String token;
    public String user_id;
    public String timo_binded;
    public String profile_completed;
    public boolean client_device;
    public boolean client_udid;
    public DeviceBean client_mobile;
    public GameBean server_stamp;
    public String client_stamp;

}
