/*
 * Adds a countdown int and keeps the SDK config as a raw Gson JsonElement tree.
 */
package com.evrovan.upd.x1.bean;

import com.google.gson.JsonElement;

public class EShopConfigBean extends TmBaseBean {
    public int group_buy_countdown;
    public JsonElement youzan_sdk_config;
}
