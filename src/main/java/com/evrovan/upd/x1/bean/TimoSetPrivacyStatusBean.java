/*
 * Holds five private integer switches, each behind a plain getter and setter with no range checks;
 * any switch never set reads 0.
 */
package com.evrovan.upd.x1.bean;

import com.google.gson.annotations.SerializedName;

public class TimoSetPrivacyStatusBean extends BasePageDataBean {
    /**
     * A fixed version id means Java serialization does not rely on a compiler-computed value that
     * would shift whenever fields change.
     */
    private static final long serialVersionUID = 1L;
    /**
     * SerializedName pins the JSON key to open even under a different Gson naming policy; the
     * other four fields have no such pin.
     */
    @SerializedName("open")
    private int open;
    private int friend_shake;
    private int allow_recommend;
    private int recommend_switch;
    private int friend_pong_switch;

    public int getOpen() {
        return open;
    }

    public void setOpen(int open) {
        this.open = open;
    }

    public int getFriend_shake() {
        return friend_shake;
    }

    public void setFriend_shake(int friend_shake) {
        this.friend_shake = friend_shake;
    }

    public void setAllow_recommend(int allow_recommend) {
        this.allow_recommend = allow_recommend;
    }

    public int getAllow_recommend() {
        return allow_recommend;
    }

    public void setRecommend_switch(int recommend_switch) {
        this.recommend_switch = recommend_switch;
    }

    public int getRecommend_switch() {
        return recommend_switch;
    }

    public int getFriend_pong_switch() {
        return friend_pong_switch;
    }

    public void setFriend_pong_switch(int friend_pong_switch) {
        this.friend_pong_switch = friend_pong_switch;
    }
}
