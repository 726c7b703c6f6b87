package com.evrovan.upd.x1.bean.shopping;

import java.io.Serializable;

/**
 * 商城推送的弹窗
 */
public class ShoppingPopItem implements Serializable, Comparable<ShoppingPopItem> {

    private int id;
    private int type;
    private String content;
    private String img_url;
    private String url;
    private String date;
    private long receivertime;

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public String getImg_url() {
        return img_url;
    }

    public String getUrl() {
        return url;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setReceivertime(long receivertime) {
        this.receivertime = receivertime;
    }

    /**
     * The one received first comes first.
     */
    @Override
    public int compareTo(ShoppingPopItem o) {
        return Long.compare(receivertime, o.receivertime);
    }
}
