/*
 * Holds one review: an id, a comment text, a creation time as a long, and both the writing user
 * and the user replied to. Each is exposed as a public field and through getters and setters.
 */
package com.evrovan.upd.x1.bean.social;

import java.io.Serializable;

public class ReviewItemBean implements Serializable {
    private static final long serialVersionUID = 1L;

    public String getId() {
        return id;
    }


    public void setId(String id) {
        this.id = id;
    }

    public FeedItemBean.User getUser() {
        return user;
    }

    public void setUser(FeedItemBean.User user) {
        this.user = user;
    }

    public FeedItemBean.ReplyTo getReply_to() {
        return reply_to;
    }

    public void setReply_to(FeedItemBean.ReplyTo reply_to) {
        this.reply_to = reply_to;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public String id;

    /**
     * user and reply_to are created with the bean, so a fresh instance can have their fields set
     * at once without a null check; only a setter call can make them null.
     */
    public FeedItemBean.User user = new FeedItemBean.User();
    public FeedItemBean.ReplyTo reply_to = new FeedItemBean.ReplyTo();

    public String comment;
    public long create_time;
}
