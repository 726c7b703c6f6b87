/*
 * Serializable record of seven private string fields describing a chat or notice item, each
 * reached through a plain getter and setter pair. No accessor checks or converts its value, so
 * null or empty strings pass through unchanged, and every field stays null until set.
 */
package com.evrovan.upd.x1.bean;

import java.io.Serializable;

public class AssociatorBean implements Serializable {

    private static final long serialVersionUID = 1L;
    private String chat_type;
    private String content;
    private String content_type;
    private String expired_flag;
    private String from_user_id;
    private String notice_type;
    /**
     * Held as text rather than a number; the class does no parsing or validation, so any ordering
     * by it needs the caller to convert it first.
     */
    private String stamp;

    public String getChat_type() {
        return chat_type;
    }

    public void setChat_type(String chat_type) {
        this.chat_type = chat_type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent_type() {
        return content_type;
    }

    public void setContent_type(String content_type) {
        this.content_type = content_type;
    }

    public String getExpired_flag() {
        return expired_flag;
    }

    public void setExpired_flag(String expired_flag) {
        this.expired_flag = expired_flag;
    }

    public String getFrom_user_id() {
        return from_user_id;
    }

    public void setFrom_user_id(String from_user_id) {
        this.from_user_id = from_user_id;
    }

    public String getNotice_type() {
        return notice_type;
    }

    public void setNotice_type(String notice_type) {
        this.notice_type = notice_type;
    }

    public String getStamp() {
        return stamp;
    }

    public void setStamp(String stamp) {
        this.stamp = stamp;
    }

}
