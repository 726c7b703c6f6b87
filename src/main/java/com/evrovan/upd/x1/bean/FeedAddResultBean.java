/*
 * Plain result fields: a feed id, a creation time, a share URL and share text.
 */
package com.evrovan.upd.x1.bean;

/**
 * add feed 接口返回的内容
 */
public class FeedAddResultBean {

    public long feed_id;
    public long create_time;
    public String share_url;
    public String share_content;
}
