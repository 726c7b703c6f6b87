package com.evrovan.upd.x1.bean;

public class PushInfoBean extends TmBaseBean {

    /**
     * kankan_push : 1 1为推送 -1为禁止推送
     * feedback_push : 1 1为推送 -1为禁止推送
     */
    public int kankan_push;
    public int feedback_push;
}
