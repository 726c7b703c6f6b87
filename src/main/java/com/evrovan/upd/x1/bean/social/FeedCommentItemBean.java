/*
 * Holds one notice record with its sender and reply users, and converts it between a Cursor row,
 * an ordered string array and a JSON image string. The Cursor constructor fills the scalar fields
 * plus the nested sender and replyer objects, toArray emits row values, and toUpdateArray emits
 * the key. The imgs text becomes imgList only when setPicList is called, and getImgUrl reads
 * imgList. setPicList must therefore run first for a Cursor-built bean to yield a URL.
 */
package com.evrovan.upd.x1.bean.social;

import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evrovan.upd.x1.utils.CursorUtils;
import com.evrovan.upd.x1.utils.Utils;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FeedCommentItemBean implements Serializable {
    private static final long serialVersionUID = 1L;

    public String notice_id;
    public String notice_type;
    public String content;
    /**
     * Created with the bean so the constructor and setters can write sender.head, sender.name and
     * the rest without a null check; setSender can still replace it with null.
     */
    public FeedItemBean.User sender = new FeedItemBean.User();
    public String family_id;
    public long stamp;
    public long user_id;
    public String img_url;
    public long feed_id;
    public int isread;
    public long comment_id;
    public long insertstamp;
    public String desc;
    public String extra;
    public int feed_type;
    public String imgs;
    /**
     * Starts empty, and setPicList replaces it only with a non-empty parse result, so getImgList
     * is non-null unless setImgList is given null.
     */
    public List<FeedItemBean.Imgs> imgList = new ArrayList<FeedItemBean.Imgs>();

    /**
     * Reads columns by name through CursorUtils from the cursor's current row, so the caller must
     * position the cursor first. desc and img_url are not read here and stay null. Writing replyer
     * fields works even though replyer is declared further down, because all field initializers
     * run before the constructor body.
     */
    public FeedCommentItemBean(Cursor cursor) {
        CursorUtils cursorUtils = new CursorUtils(cursor);
        this.notice_id = cursorUtils.getString("notice_id");
        this.comment_id = cursorUtils.getLong("comment_id");
        this.feed_id = cursorUtils.getLong("feed_id");
        this.notice_type = cursorUtils.getString("notice_type");
        this.content = cursorUtils.getString("content");
        this.family_id = cursorUtils.getString("family_id");
        this.stamp = cursorUtils.getLong("stamp");
        this.user_id = cursorUtils.getLong("user_id");
        this.sender.head = cursorUtils.getString("head_url");
        this.sender.name = cursorUtils.getString("name");
        this.sender.role_name = cursorUtils.getString("role_name");
        this.isread = cursorUtils.getInt("isread");
        this.sender.user_id = cursorUtils.getLong("sender_id");
        this.insertstamp = cursorUtils.getLong("insertstamp");
        this.replyer.user_id = cursorUtils.getLong("reply_id");
        this.replyer.name = cursorUtils.getString("reply_name");
        this.replyer.head = cursorUtils.getString("reply_head");
        this.extra = cursorUtils.getString("extra");
        this.imgs = cursorUtils.getString("imgs");
        this.feed_type = cursorUtils.getInt("feed_type");
    }

    public FeedCommentItemBean() {
    }

    public String getNotice_id() {
        return notice_id;
    }

    public void setNotice_id(String notice_id) {
        this.notice_id = notice_id;
    }

    // reply_to is backed by the replyer field
    public FeedItemBean.ReplyTo getReply_to() {
        return replyer;
    }

    public void setReply_to(FeedItemBean.ReplyTo reply_to) {
        this.replyer = reply_to;
    }

    public String getNotice_type() {
        return notice_type;
    }

    public void setNotice_type(String notice_type) {
        this.notice_type = notice_type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public FeedItemBean.User getSender() {
        return sender;
    }

    public void setSender(FeedItemBean.User sender) {
        this.sender = sender;
    }

    public FeedItemBean.ReplyTo getReplyer() {
        return replyer;
    }

    public void setReplyer(FeedItemBean.ReplyTo replyer) {
        this.replyer = replyer;
    }

    public String getFamily_id() {
        return family_id;
    }

    public void setFamily_id(String family_id) {
        this.family_id = family_id;
    }

    public long getStamp() {
        return stamp;
    }

    public void setStamp(long stamp) {
        this.stamp = stamp;
    }

    public long getUser_id() {
        return user_id;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public long getFeed_id() {
        return feed_id;
    }

    public void setFeed_id(long feed_id) {
        this.feed_id = feed_id;
    }

    public long getComment_id() {
        return comment_id;
    }

    public void setComment_id(long comment_id) {
        this.comment_id = comment_id;
    }


    public String getImgs() {
        return imgs;
    }

    public void setImgs(String imgs) {
        this.imgs = imgs;
    }

    public List<FeedItemBean.Imgs> getImgList() {
        return imgList;
    }

    public void setImgList(List<FeedItemBean.Imgs> imgList) {
        this.imgList = imgList;
    }

    /**
     * Initialized at construction for the same reason as sender: the Cursor constructor writes
     * into it directly.
     */
    public FeedItemBean.ReplyTo replyer = new FeedItemBean.ReplyTo();

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public int getIsread() {
        return isread;
    }

    public void setIsread(int isread) {
        this.isread = isread;
    }

    public long getInsertstamp() {
        return insertstamp;
    }

    public void setInsertstamp(long insertstamp) {
        this.insertstamp = insertstamp;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getFeed_type() {
        return feed_type;
    }

    public void setFeed_type(int feed_type) {
        this.feed_type = feed_type;
    }

    /**
     * Produces 19 values in the order the constructor reads its columns, except that insertstamp
     * is left out. Numbers become decimal text through string concatenation, while String fields
     * are placed as they are, null included. Any caller matching these to columns must keep both
     * orders in step.
     */
    public String[] toArray() {
        String[] tmp = {notice_id, comment_id + "", feed_id + "", notice_type, content, family_id, stamp
                + "", user_id + "", sender.head, sender.name,
                sender.role_name, isread + "", sender.user_id + "" ,
                replyer.user_id + "",replyer.name,replyer.head, extra, imgs, feed_type + ""};
        return tmp;
    }

    /**
     * Concatenation with "" turns a null notice_id into the text "null" rather than a null entry.
     */
    public String[] toUpdateArray() {
        String[] f = {notice_id + ""};
        return f;
    }

    /**
     * The anonymous TypeToken subclass captures the generic List element type that Gson needs to
     * build Imgs objects. When Utils.isEmpty(imgs) is true, or the parse yields null or an empty
     * list, imgList is left unchanged. Parse errors are caught and printed, not thrown.
     */
    public void setPicList() {
        try {
            Gson gson = new Gson();
            if (!Utils.isEmpty(imgs)) {
                Type typeJson = new TypeToken<List<FeedItemBean.Imgs>>() {
                }.getType();
                List<FeedItemBean.Imgs> imgTmp = gson.fromJson(imgs, typeJson);
                if (imgTmp != null && imgTmp.size() > 0) {
                    setImgList(imgTmp);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks only at the first image and checks large, original, small and tiny in that order, each
     * non-empty one overwriting the previous, so the last non-empty one wins. With large and small
     * set and tiny empty, small is returned. Returns "" when imgList is null or empty or no size
     * is non-empty.
     */
    public String getImgUrl() {
        String imgUrl = "";
        if (imgList != null && imgList.size() > 0) {
            FeedItemBean.Imgs item = imgList.get(0);
            FeedItemBean.Photos p = item.photos;
            if (!Utils.isEmpty(p.large))
                imgUrl = p.large;
            if (!Utils.isEmpty(p.original))
                imgUrl = p.original;
            if (!Utils.isEmpty(p.small))
                imgUrl = p.small;
            if (!Utils.isEmpty(p.tiny))
                imgUrl = p.tiny;
        }
        return imgUrl;
    }

}
