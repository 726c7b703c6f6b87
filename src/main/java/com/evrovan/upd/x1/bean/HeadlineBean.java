/*
 * Describes one headline entry: title, description, background, type, content title and URL, plus
 * a playing flag. The public fields and the getters and setters touch the same values, so either
 * path may be used.
 */
package com.evrovan.upd.x1.bean;

import java.io.Serializable;

public class HeadlineBean implements Serializable {

    public String title;
    public String desc;
    public String bg_url;
    public String type;
    public String content_title;
    public String content_url;
    /**
     * A plain flag kept on the object, separate from the content fields; isPlaying follows the
     * JavaBean naming rule for boolean getters.
     */
    public boolean playing; // 是否播放中

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getBg_url() {
        return bg_url;
    }

    public void setBg_url(String bg_url) {
        this.bg_url = bg_url;
    }

    /**
     * type is a String here, not an int code, so any comparison has to be done on text.
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent_title() {
        return content_title;
    }

    public void setContent_title(String content_title) {
        this.content_title = content_title;
    }

    public String getContent_url() {
        return content_url;
    }

    public void setContent_url(String content_url) {
        this.content_url = content_url;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }
}
