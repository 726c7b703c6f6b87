package com.evrovan.upd.x1.bean;

public class InviteInfoBean {
    public String invite_code;
    public String url;
}
