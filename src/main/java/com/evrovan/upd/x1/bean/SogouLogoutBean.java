/*
 * Adds one url string to the fields of TmBaseBean.
 */
package com.evrovan.upd.x1.bean;

public class SogouLogoutBean extends TmBaseBean {

    // 账号注销url
    public String url;
}
