/*
 * Carries one comment's data: names, times, review and seller text, a count, and picture URL lists
 * in plain, small and large forms. Setters store references as given, and getters return them
 * unchanged. getLargeItems is the only derived view: it turns the best available picture list into
 * ImageItem objects whose imagePath is each URL, for code that takes ImageItem lists.
 */
package com.evrovan.upd.x1.bean.shopping;

import com.evrovan.upd.x1.gallery.ImageItem;

import java.util.ArrayList;

public class ShoppingCommentItem {
    private String fans_nickname;
    private String fans_picture;
    private String update_time;
    private String created_time;
    private String user_name;
    /**
     * Fallback source for getLargeItems when large_picture is null or empty.
     */
    private ArrayList<String> picture;
    private String review;
    private int total_count;
    private String seller_comment;
    private String small_fans_picture;
    /**
     * Stored and returned only; getLargeItems never reads it.
     */
    private ArrayList<String> small_picture;
    /**
     * First choice for getLargeItems: when it has any entry, picture is ignored even if it is
     * longer.
     */
    private ArrayList<String> large_picture;

    public int getTotal_count() {
        return total_count;
    }

    public void setTotal_count(int total_count) {
        this.total_count = total_count;
    }

    public String getFans_nickname() {
        return fans_nickname;
    }

    public void setFans_nickname(String fans_nickname) {
        this.fans_nickname = fans_nickname;
    }

    public String getFans_picture() {
        return fans_picture;
    }

    public void setFans_picture(String fans_picture) {
        this.fans_picture = fans_picture;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public ArrayList<String> getPicture() {
        return picture;
    }

    public void setPicture(ArrayList<String> picture) {
        this.picture = picture;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public String getCreated_time() {
        return created_time;
    }

    public void setCreated_time(String created_time) {
        this.created_time = created_time;
    }

    public void setReview(String review) {
        this.review = review;
    }

    public String getReview() {
        return review;
    }


    public String getSeller_comment() {
        return seller_comment;
    }

    public void setSeller_comment(String seller_comment) {
        this.seller_comment = seller_comment;
    }

    public String getSmall_fans_picture() {
        return small_fans_picture;
    }

    public void setSmall_fans_picture(String small_fans_picture) {
        this.small_fans_picture = small_fans_picture;
    }

    public ArrayList<String> getSmall_picture() {
        return small_picture;
    }

    public void setSmall_picture(ArrayList<String> small_picture) {
        this.small_picture = small_picture;
    }

    public ArrayList<String> getLarge_picture() {
        return large_picture;
    }

    public void setLarge_picture(ArrayList<String> large_picture) {
        this.large_picture = large_picture;
    }

    /**
     * Always returns a new, non-null list. With large_picture ["a","b"] the result is two items
     * with paths "a" and "b". With large_picture empty and picture ["c"] it is one item "c". With
     * both null or empty it is empty. Entries are copied in list order, null URLs included.
     */
    public ArrayList<ImageItem> getLargeItems() {
        ArrayList<ImageItem> mList = new ArrayList<ImageItem>();
        if (large_picture != null && large_picture.size() > 0) {
            for (String url : large_picture) {
                ImageItem item = new ImageItem();
                item.imagePath = url;
                mList.add(item);
            }
        } else if (picture != null && picture.size() > 0) {
            for (String url : picture) {
                ImageItem item = new ImageItem();
                item.imagePath = url;
                mList.add(item);
            }
        }
        return mList;
    }
}
