/*
 * Carries firmware upgrade state for a user as public fields, with JavaBean getters and setters
 * that read and write the same fields.
 */
package com.evrovan.upd.x1.bean;

import java.io.Serializable;

public class FrimVersionUpgradeBean implements Serializable {
    /**
     * Fixed so that objects serialized earlier still deserialize after fields are added or moved.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Each setter writes the public field directly, so code may set values either way with the
     * same effect.
     */
    public String from_user_id;
    // 升级状态
    // 0没有可升级
    // 其它有新版本
    public int update_state;
    // 下载到百分比
    // 0, is not downloading
    // 1-100, downloading percent
    public int download_percent;
    /**
     * A second user id next to from_user_id; both are plain strings with no check in this class.
     */
    public String user_id;
    public String brief_updates;
    /**
     * Stored as an int with no meaning enforced here; callers decide how to read it.
     */
    public int alert;

    public String getFrom_user_id() {
        return from_user_id;
    }

    public void setFrom_user_id(String from_user_id) {
        this.from_user_id = from_user_id;
    }

    public int getUpdate_state() {
        return update_state;
    }

    public void setUpdate_state(int update_state) {
        this.update_state = update_state;
    }

    public int getDownload_percent() {
        return download_percent;
    }

    public void setDownload_percent(int download_percent) {
        this.download_percent = download_percent;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getBrief_updates() {
        return brief_updates;
    }

    public void setBrief_updates(String brief_updates) {
        this.brief_updates = brief_updates;
    }

    public int getAlert() {
        return alert;
    }

    public void setAlert(int alert) {
        this.alert = alert;
    }
}
