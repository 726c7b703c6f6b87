/*
 * Serializable holder whose single comments field holds FeedItemBean.Comments entries and starts
 * null.
 */
package com.evrovan.upd.x1.bean;

import com.evrovan.upd.x1.bean.social.FeedItemBean;

import java.io.Serializable;
import java.util.List;

/**
 * 评论列表
 */
public class CommentListBean implements Serializable {

    public List<FeedItemBean.Comments> comments;
}
