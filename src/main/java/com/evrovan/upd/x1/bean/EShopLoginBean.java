/*
 * Holds an access token and one cookie, split into separate key and value strings.
 */
package com.evrovan.upd.x1.bean;

public class EShopLoginBean extends TmBaseBean {
    public String access_token;
    public String cookie_key;
    public String cookie_value;
}
