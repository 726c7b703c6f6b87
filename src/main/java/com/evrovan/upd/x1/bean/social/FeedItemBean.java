package com.evrovan.upd.x1.bean.social;

import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evrovan.upd.x1.gallery.ImageItem;
import com.evrovan.upd.x1.utils.Utils;

import org.json.JSONObject;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 一条动态，本地存于timeline_feed，图片存于timeline_pics_feed
 */
public class FeedItemBean implements Serializable {
    private static final long serialVersionUID = 1L;

    public long id;
    public int type;
    public int feed_type;
    public String desc;
    public long create_time;
    public User user = new User();
    public String imgs;
    public List<Imgs> imgList = new ArrayList<Imgs>();
    public List<Comments> comments = new ArrayList<Comments>();
    public List<Likes> likes = new ArrayList<Likes>();
    public boolean liked;
    public int like_count;
    public int comment_count;
    public String share_content;
    public String share_url;
    public boolean isLocal;
    public int send_status;
    public int upload_num;
    public int view_type;
    public List<ImageItem> items;
    public int startPosition;
    public int endPosition;

    public FeedItemBean() {
    }

    /**
     * 读timeline_feed(或timeline_feed_del)的一行；getSendFailData还带有group_concat的图片列
     */
    public FeedItemBean(Cursor cursor) {
        this.id = getLong(cursor, "feed_id");
        this.type = (int) getLong(cursor, "type");
        this.feed_type = (int) getLong(cursor, "feed_type");
        this.desc = getString(cursor, "desc");
        this.create_time = getLong(cursor, "create_time");
        this.user.user_id = getLong(cursor, "user_id");
        this.user.name = getString(cursor, "name");
        this.user.role_name = getString(cursor, "role_name");
        this.user.head = getString(cursor, "head");
        this.send_status = (int) getLong(cursor, "send_succ");
        this.upload_num = (int) getLong(cursor, "upload_num");
        if (cursor.getColumnIndex("pic_id") >= 0) {
            String[] ids = split(getString(cursor, "pic_id"));
            String[] tiny = split(getString(cursor, "tiny_icon"));
            String[] small = split(getString(cursor, "small_icon"));
            String[] big = split(getString(cursor, "big_icon"));
            String[] original = split(getString(cursor, "original_icon"));
            String[] width = split(getString(cursor, "width"));
            String[] height = split(getString(cursor, "height"));
            String[] path = split(getString(cursor, "pic_path"));
            String[] sendSucc = split(getString(cursor, "img_send_succ"));
            String[] uploadNum = split(getString(cursor, "img_upload_num"));
            String[] stamp = split(getString(cursor, "stamp"));
            String[] videoUrl = split(getString(cursor, "video_url"));
            String[] videoLocal = split(getString(cursor, "video_local"));
            String[] videoLength = split(getString(cursor, "video_length"));
            for (int i = 0; i < ids.length; i++) {
                Imgs img = new Imgs();
                img.img_id = (int) toDouble(at(ids, i));
                img.photos.tiny = at(tiny, i);
                img.photos.small = at(small, i);
                img.photos.large = at(big, i);
                img.photos.original = at(original, i);
                img.width = (int) toDouble(at(width, i));
                img.height = (int) toDouble(at(height, i));
                img.localPath = at(path, i);
                img.send_status = (int) toDouble(at(sendSucc, i));
                img.upload_num = (int) toDouble(at(uploadNum, i));
                img.stamp = (long) toDouble(at(stamp, i));
                img.video_url = at(videoUrl, i);
                img.video_local = at(videoLocal, i);
                img.video_length = (long) toDouble(at(videoLength, i));
                img.feed_id = id;
                imgList.add(img);
            }
        }
    }

    /**
     * timeline_feed的一行，顺序同建表的列
     */
    public Object[] toArray() {
        return new Object[]{id, type, feed_type, desc, create_time, user.user_id, user.name,
                user.role_name, user.head, send_status, upload_num};
    }

    /**
     * 服务器的imgs是json字符串，解析到imgList
     */
    public void setPicList() {
        try {
            if (!Utils.isEmpty(imgs)) {
                Type typeJson = new TypeToken<List<Imgs>>() {
                }.getType();
                List<Imgs> imgTmp = new Gson().fromJson(imgs, typeJson);
                if (imgTmp != null && imgTmp.size() > 0) {
                    imgList = imgTmp;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public int getFeed_type() {
        return feed_type;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public User getUser() {
        return user;
    }

    public List<Imgs> getImgList() {
        return imgList;
    }

    public List<Comments> getComments() {
        return comments;
    }

    public boolean isLiked() {
        return liked;
    }

    private static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? null : cursor.getString(index);
    }

    private static long getLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? 0 : cursor.getLong(index);
    }

    private static String[] split(String value) {
        return value == null ? new String[0] : value.split(",", -1);
    }

    private static String at(String[] values, int i) {
        return i < values.length ? values[i] : null;
    }

    private static double toDouble(String value) {
        try {
            return Double.parseDouble(value);
        } catch (Exception e) {
            return 0;
        }
    }

    public static class User implements Serializable {
        public long user_id;
        public String name;
        public String role_name;
        public String head;

        /**
         * head是按尺寸给出的头像json，取100x100
         */
        public String get100Icon() {
            try {
                JSONObject photo = new JSONObject(head);
                if (photo.has("100x100")) {
                    return photo.getString("100x100");
                }
            } catch (Exception e) {
                // head不是json时就是头像地址
            }
            return head;
        }
    }

    public static class ReplyTo implements Serializable {
        public long user_id;
        public String name;
        public String role_name;
        public String head;
    }

    public static class Photos implements Serializable {
        public String tiny;
        public String small;
        public String large;
        public String original;
    }

    public static class Config implements Serializable {
        public String url;
        public int top;
    }

    public static class Tags implements Serializable {
        public int type;
        public String content;
        public float x;
        public float y;
        public int direction;
        public String info;
    }

    public static class Imgs implements Serializable {
        public int id;
        public int type;
        public int img_id;
        public long feed_id;
        public Photos photos = new Photos();
        public Config config;
        public List<Tags> tags;
        public int width;
        public int height;
        public long stamp;
        public String video_url;
        public String video_local;
        public long video_length;
        public String localPath;
        public int send_status;
        public int upload_num;

        /**
         * updatePicsById的参数：九个要改的列，再是feed_id和id
         */
        public String[] toUpdateArray() {
            return new String[]{photos.tiny, photos.small, photos.large, photos.original,
                    String.valueOf(width), String.valueOf(height), localPath,
                    String.valueOf(send_status), String.valueOf(upload_num),
                    String.valueOf(feed_id), String.valueOf(img_id)};
        }
    }

    public static class Likes implements Serializable {
        public long like_id;
        public long feed_id;
        public long user_id;
        public String head;
        public boolean isLocal;
        public int send_status;
        public int upload_num;

        public Likes() {
        }

        public Likes(Cursor cursor) {
            this.like_id = getLong(cursor, "like_id");
            this.feed_id = getLong(cursor, "feed_id");
            this.user_id = getLong(cursor, "user_id");
            this.head = getString(cursor, "user_head");
            this.send_status = (int) getLong(cursor, "send_succ");
            this.upload_num = (int) getLong(cursor, "upload_num");
        }

        /**
         * timeline_like_list的一行，顺序同建表的列
         */
        public Object[] toArray() {
            return new Object[]{like_id, feed_id, user_id, head, send_status, upload_num};
        }
    }

    public static class Comments implements Serializable {
        public long id;
        public long feedId;
        public long create_time;
        public User user = new User();
        public ReplyTo reply_to = new ReplyTo();
        public String comment;
        public boolean isLocal;
        public int send_status;
        public int upload_num;

        public Comments() {
        }

        /**
         * 读timeline_comment_table(或timeline_comment_del)的一行
         */
        public Comments(Cursor cursor) {
            this.id = getLong(cursor, "comment_id");
            this.feedId = getLong(cursor, "feed_id");
            this.create_time = getLong(cursor, "create_time");
            this.user.user_id = getLong(cursor, "user_id");
            this.user.name = getString(cursor, "user_name");
            this.user.role_name = getString(cursor, "user_role_name");
            this.user.head = getString(cursor, "user_head");
            this.reply_to.user_id = getLong(cursor, "reply_id");
            this.reply_to.name = getString(cursor, "reply_name");
            this.reply_to.role_name = getString(cursor, "reply_role_name");
            this.reply_to.head = getString(cursor, "reply_head");
            this.comment = getString(cursor, "comment");
            this.send_status = (int) getLong(cursor, "send_succ");
            this.upload_num = (int) getLong(cursor, "upload_num");
        }

        /**
         * timeline_comment_table的一行，顺序同建表的列
         */
        public Object[] toArray() {
            return new Object[]{id, feedId, create_time, user.user_id, user.name, user.role_name,
                    user.head, reply_to.user_id, reply_to.name, reply_to.role_name, reply_to.head,
                    comment, send_status, upload_num};
        }
    }
}
