package com.evrovan.upd.x1.bean;

import java.io.Serializable;

/**
 * 健康勋章
 */
public class MedalBean implements Serializable {

    public int id;
    public String name;
    public String desc;
    public String icon;
    public int own;
    public String status;
}
