package com.evrovan.upd.x1.bean;

import java.io.Serializable;

/**
 * 故事的一首音频
 */
public class TrackBean implements Serializable {

    public long id;
    public long albumId;
    public String title;
    public String cover_url_small;
    public String cover_url_middle;
    public String cover_url_large;
    public String sub_cover_img;
    public String play_url_32;
    public int play_size_32;
    public String play_url_64;
    public int play_size_64;
    public long amr_size;
    public int duration;
    public long created_at;
    public long pat;
    public int track_type;
    public String src;
    public AlbumBean album;
    private int playProgress;

    public long getId() {
        return id;
    }

    public long getAlbumId() {
        return albumId;
    }

    public String getTitle() {
        return title;
    }

    public int getDuration() {
        return duration;
    }

    public String getPlay_url_32() {
        return play_url_32;
    }

    public int getPlay_size_32() {
        return play_size_32;
    }

    public String getPlay_url_64() {
        return play_url_64;
    }

    public void setPlay_url_64(String play_url_64) {
        this.play_url_64 = play_url_64;
    }

    public void setPlayProgress(int playProgress) {
        this.playProgress = playProgress;
    }
}
