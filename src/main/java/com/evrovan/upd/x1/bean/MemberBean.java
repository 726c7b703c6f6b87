package com.evrovan.upd.x1.bean;

import java.io.Serializable;

/**
 * 家庭成员
 */
public class MemberBean implements Serializable {

    public String name;
    public String role_name;
    public int role_type;
    public String icon;

    public String getName() {
        return name;
    }

    public String getRole_name() {
        return role_name;
    }

    public String getIconUrl() {
        return icon;
    }
}
