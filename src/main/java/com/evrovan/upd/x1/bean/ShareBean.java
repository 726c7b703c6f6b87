package com.evrovan.upd.x1.bean;

/**
 * 分享内容
 */
public class ShareBean {

    private String title;
    private String desc;
    private String content;
    private String url;
    private String music_url;
    private String pic_url;

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    public String getMusic_url() {
        return music_url;
    }

    public String getPic_url() {
        return pic_url;
    }
}
