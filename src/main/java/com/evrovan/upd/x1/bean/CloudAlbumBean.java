/*
 * Serializable cloud album state holding a switch int, storage figures kept as strings, a has_more
 * int, a free-space flag, an upload mode and a list of ImageItem photos. Accessors store and
 * return values unchanged, and the storage strings are never parsed here. The photo getter returns
 * the list object itself, so a caller adding to it changes this bean.
 */
package com.evrovan.upd.x1.bean;

import com.evrovan.upd.x1.gallery.ImageItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CloudAlbumBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private int cloudPhoto_switch;
    private String storage_total;
    private String storage_used;
    private String storage_remain;
    private int has_more;
    private boolean has_free_space;
    private int upload_mode;
    /**
     * Starts empty, but setPhotoes stores whatever it is given, null included, so the getter can
     * then return null.
     */
    private List<ImageItem> photos = new ArrayList<>();

    public int getCloudPhoto_switch() {
        return cloudPhoto_switch;
    }

    public String getStorage_used() {
        return storage_used;
    }

    public String getStorage_remain() {
        return storage_remain;
    }

    public int getHas_more() {
        return has_more;
    }

    public List<ImageItem> getPhotoes() {
        return photos;
    }

    public void setCloudPhoto_switch(int cloudPhoto_switch) {
        this.cloudPhoto_switch = cloudPhoto_switch;
    }

    public void setStorage_used(String storage_used) {
        this.storage_used = storage_used;
    }

    public void setStorage_remain(String storage_remain) {
        this.storage_remain = storage_remain;
    }

    public void setHas_more(int has_more) {
        this.has_more = has_more;
    }

    public void setPhotoes(List<ImageItem> photoes) {
        this.photos = photoes;
    }

    public void setHas_free_space(boolean has_free_space) {
        this.has_free_space = has_free_space;
    }

    public boolean getHas_free_space() {
        return has_free_space;
    }

    public int getUpload_mode() {
        return upload_mode;
    }

    public void setUpload_mode(int upload_mode) {
        this.upload_mode = upload_mode;
    }

    public String getStorage_total() {
        return storage_total;
    }

    public void setStorage_total(String storage_total) {
        this.storage_total = storage_total;
    }
}
