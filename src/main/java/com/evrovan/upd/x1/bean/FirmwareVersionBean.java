/*
 * Holds firmware update information as a Serializable record: version text, descriptions, state
 * and percent values, and several dialog text strings. Each field is public and also has a getter
 * and setter that read or write it directly. Both access paths therefore see the same values, with
 * no checks.
 */
package com.evrovan.upd.x1.bean;

import java.io.Serializable;

/**
 * 说明：设备固件更新信息
 */
public class FirmwareVersionBean implements Serializable {

    /**
     * Fixed at 1L, so Java serialization keeps the same class id when fields change instead of
     * computing one from the class shape.
     */
    private static final long serialVersionUID = 1L;
    /**
     * 固件版本
     */
    public String version;
    /**
     * 固件内容描述
     */
    public String content;
    /**
     * 固件更新状态
     */
    public int state;
    /**
     * 下载百分比
     */
    public int download_percent;
    /**
     * 是否处于更新状态
     */
    public int updating;
    /**
     * 更新提醒
     */
    public int alert;
    /**
     * 更新说明
     */
    public String update_des;
    /**
     * 更新前弹框的信息
     */
    public String preupdate_tips;
    /**
     * 更新中弹框信息
     */
    public String updating_tips;
    /**
     * 更新中出错弹框信息
     */
    public String updaterror_tips;
    /**
     * 简短描述
     */
    public String brief_updates;

    /**
     * Returns updating as stored. The setters below store any int they are given, so no range is
     * enforced here for state, download_percent or the other values.
     */
    public int getUpdating() {
        return updating;
    }

    public void setUpdating(int updating) {
        this.updating = updating;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getDownload_percent() {
        return download_percent;
    }

    public void setDownload_percent(int download_percent) {
        this.download_percent = download_percent;
    }

    public int getAlert() {
        return alert;
    }

    public void setAlert(int alert) {
        this.alert = alert;
    }

    public String getUpdate_des() {
        return update_des;
    }

    public void setUpdate_des(String update_des) {
        this.update_des = update_des;
    }

    public String getPreupdate_tips() {
        return preupdate_tips;
    }

    public void setPreupdate_tips(String preupdate_tips) {
        this.preupdate_tips = preupdate_tips;
    }

    public String getUpdating_tips() {
        return updating_tips;
    }

    public void setUpdating_tips(String updating_tips) {
        this.updating_tips = updating_tips;
    }

    public String getUpdaterror_tips() {
        return updaterror_tips;
    }

    public void setUpdaterror_tips(String updaterror_tips) {
        this.updaterror_tips = updaterror_tips;
    }

    public String getBrief_updates() {
        return brief_updates;
    }

    public void setBrief_updates(String brief_updates) {
        this.brief_updates = brief_updates;
    }

}
