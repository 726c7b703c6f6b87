/*
 * Holds one user id, a head image URL and an int followed value, readable directly through public
 * fields or through matching getters and setters; nothing is computed or checked.
 */
package com.evrovan.upd.x1.bean.social;

import java.io.Serializable;

public class FollowItemBean implements Serializable {
    private static final long serialVersionUID = 1L;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getHead_url() {
        return head_url;
    }

    public void setHead_url(String head_url) {
        this.head_url = head_url;
    }

    public int getFollowed() {
        return followed;
    }

    public void setFollowed(int followed) {
        this.followed = followed;
    }

    /**
     * Public, so callers can bypass the setters; these fields start as null, null and 0.
     */
    public String user_id;
    public String head_url;
    public int followed;

}
