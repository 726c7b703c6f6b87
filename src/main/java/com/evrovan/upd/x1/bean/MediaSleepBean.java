package com.evrovan.upd.x1.bean;

import java.util.List;

/**
 * 睡前故事
 */
public class MediaSleepBean {

    private TrackBean today;
    private List<TrackBean> tracks;
    private int total;
    private List<AlbumBean> albums;

    public TrackBean getToday() {
        return today;
    }

    public List<TrackBean> getTracks() {
        return tracks;
    }

    public int getTotal() {
        return total;
    }

    public List<AlbumBean> getAlbums() {
        return albums;
    }
}
