/*
 * Holds a single long role_voice_id behind a getter and setter; it defaults to 0.
 */
package com.evrovan.upd.x1.bean;

public class PhoneCustomRoleIdbean {

    private long role_voice_id;

    public long getRole_voice_id() {
        return role_voice_id;
    }

    public void setRole_voice_id(long role_voice_id) {
        this.role_voice_id = role_voice_id;
    }

}
