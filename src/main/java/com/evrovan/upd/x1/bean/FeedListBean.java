/*
 * A Serializable page of FeedItemBean entries with a photo count and a banner string. All fields
 * start null or 0.
 */
package com.evrovan.upd.x1.bean;

import com.evrovan.upd.x1.bean.social.FeedItemBean;

import java.io.Serializable;
import java.util.List;

public class FeedListBean implements Serializable {

    public List<FeedItemBean> feeds;

    public int photo_count;

    public String banner;

}
