package com.evrovan.upd.x1.bean;

import java.io.Serializable;

/**
 * 宝贝正在玩的游戏
 */
public class GameBean implements Serializable {

    private String userid;
    private String username;
    private String usericon;
    private int online;
    private String gameName;
    private String stamp;

    public String getUserid() {
        return userid;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setUsericon(String usericon) {
        this.usericon = usericon;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public String getUsericon() {
        return usericon;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public void setStamp(String stamp) {
        this.stamp = stamp;
    }
}
