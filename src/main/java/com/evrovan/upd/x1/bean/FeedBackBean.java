package com.evrovan.upd.x1.bean;

import java.io.Serializable;

/**
 * 客服反馈消息，本地存于feedback_info
 */
public class FeedBackBean implements Serializable {

    private String id;
    private String userid;
    private String familyid;
    private String name;
    private String icon;
    private long insertstamp;
    private long servicestamp;
    private String chat_type;
    private int length;
    private String content_type;
    private String content;
    private String send_to_userid;
    private String large_url;
    private String small_url;
    private String audio_url;
    private int sendflag;
    private int readflag;
    private String tuwen_title;
    private long tuwen_time;
    private String link_url;
    private int previewed;
    private int source;
    private String pushContentType;
    private int alert;
    private boolean isComMeg;
    private boolean showTime;
    private AlertContent alert_content = new AlertContent();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getFamilyid() {
        return familyid;
    }

    public void setFamilyid(String familyid) {
        this.familyid = familyid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public long getInsertstamp() {
        return insertstamp;
    }

    public void setInsertstamp(long insertstamp) {
        this.insertstamp = insertstamp;
    }

    public long getServicestamp() {
        return servicestamp;
    }

    public void setServicestamp(long servicestamp) {
        this.servicestamp = servicestamp;
    }

    public String getChat_type() {
        return chat_type;
    }

    public void setChat_type(String chat_type) {
        this.chat_type = chat_type;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public String getContent_type() {
        return content_type;
    }

    public void setContent_type(String content_type) {
        this.content_type = content_type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSend_to_userid() {
        return send_to_userid;
    }

    public void setSend_to_userid(String send_to_userid) {
        this.send_to_userid = send_to_userid;
    }

    public String getLarge_url() {
        return large_url;
    }

    public void setLarge_url(String large_url) {
        this.large_url = large_url;
    }

    public String getSmall_url() {
        return small_url;
    }

    public void setSmall_url(String small_url) {
        this.small_url = small_url;
    }

    public String getAudio_url() {
        return audio_url;
    }

    public void setAudio_url(String audio_url) {
        this.audio_url = audio_url;
    }

    public int getSendflag() {
        return sendflag;
    }

    public void setSendflag(int sendflag) {
        this.sendflag = sendflag;
    }

    public void setReadflag(int readflag) {
        this.readflag = readflag;
    }

    public String getTuwen_title() {
        return tuwen_title;
    }

    public void setTuwen_title(String tuwen_title) {
        this.tuwen_title = tuwen_title;
    }

    public long getTuwen_time() {
        return tuwen_time;
    }

    public void setTuwen_time(long tuwen_time) {
        this.tuwen_time = tuwen_time;
    }

    public String getLink_url() {
        return link_url;
    }

    public void setLink_url(String link_url) {
        this.link_url = link_url;
    }

    public int getPreviewed() {
        return previewed;
    }

    public void setPreviewed(int previewed) {
        this.previewed = previewed;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public String getPushContentType() {
        return pushContentType;
    }

    public void setPushContentType(String pushContentType) {
        this.pushContentType = pushContentType;
    }

    public int getAlert() {
        return alert;
    }

    public void setAlert(int alert) {
        this.alert = alert;
    }

    public boolean getIsComMeg() {
        return isComMeg;
    }

    public boolean isComMeg() {
        return isComMeg;
    }

    public void setComMeg(boolean comMeg) {
        this.isComMeg = comMeg;
    }

    public boolean isShowTime() {
        return showTime;
    }

    public void setShowTime(boolean showTime) {
        this.showTime = showTime;
    }

    public AlertContent getAlert_content() {
        return alert_content;
    }

    public static class AlertContent implements Serializable {
        public String img_url;
        public String http_url;
    }
}
