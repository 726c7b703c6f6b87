/*
 * Serializable column record that NewsCloumnItemBean.convert() fills; a fixed serialVersionUID of
 * 1 keeps stored copies loadable after compatible field changes.
 */
package com.evrovan.upd.x1.bean;

import java.io.Serializable;

public class NewsColumnBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public long columnId;
    public String columnTitle;
    public String columnDescription;
    public String columnCoverUrl;
    public boolean isSubscribed;
    public int subscribeCount;
}
