/*
 * Carries a login result: two int flags, a token, a user id, and several client_ and service_
 * strings. Every field is public and also has a getter and setter, so code may read a value either
 * way and both see the same field; the accessors add no checks.
 */
package com.evrovan.upd.x1.bean;

public class PassportLoginBean {

    /**
     * profile_completed and timo_binded are ints rather than booleans, so what counts as set
     * depends on the code that reads them; both default to 0.
     */
    public int profile_completed;
    public int timo_binded;
    public String token;
    public String user_id;
    /**
     * The stamp fields are Strings, not numbers, so any comparison or arithmetic on them needs
     * parsing first.
     */
    public String client_stamp;
    public String client_udid;
    public String client_device;
    public String client_token;
    public String client_sgid;
    public String service_stamp;

    public PassportLoginBean() {
    }

    public int getProfile_completed() {
        return profile_completed;
    }

    public void setProfile_completed(int profile_completed) {
        this.profile_completed = profile_completed;
    }

    public int getTimo_binded() {
        return timo_binded;
    }

    public void setTimo_binded(int timo_binded) {
        this.timo_binded = timo_binded;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getClient_stamp() {
        return client_stamp;
    }

    public void setClient_stamp(String client_stamp) {
        this.client_stamp = client_stamp;
    }

    public String getClient_udid() {
        return client_udid;
    }

    public void setClient_udid(String client_udid) {
        this.client_udid = client_udid;
    }

    public String getClient_device() {
        return client_device;
    }

    public void setClient_device(String client_device) {
        this.client_device = client_device;
    }

    public String getClient_token() {
        return client_token;
    }

    public void setClient_token(String client_token) {
        this.client_token = client_token;
    }

    public String getClient_sgid() {
        return client_sgid;
    }

    public void setClient_sgid(String client_sgid) {
        this.client_sgid = client_sgid;
    }

    public String getService_stamp() {
        return service_stamp;
    }

    public void setService_stamp(String service_stamp) {
        this.service_stamp = service_stamp;
    }
}
