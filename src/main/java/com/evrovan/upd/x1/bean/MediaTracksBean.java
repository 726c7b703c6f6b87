package com.evrovan.upd.x1.bean;

import java.util.List;

/**
 * 专辑的音频列表
 */
public class MediaTracksBean {

    private AlbumBean album;
    private List<TrackBean> tracks;
    private int total;
    private long cursor;

    public AlbumBean getAlbum() {
        return album;
    }

    public List<TrackBean> getTracks() {
        return tracks;
    }

    public int getTotal() {
        return total;
    }

    public long getCursor() {
        return cursor;
    }
}
