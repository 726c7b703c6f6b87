/*
 * Tracks download progress for an AlbumBean. status starts at Integer.MAX_VALUE, not 0, until
 * assigned.
 */
package com.evrovan.upd.x1.bean;

/**
 * 专辑下载信息
 *
 */
public class DownloadAlbumBean {

    /**
     * 下载状态
     *
     */
    public int status =  Integer.MAX_VALUE;

    public AlbumBean albumBean;

    public int downloadTotal;

    public int downloadedCount;

    public long downloadSize;

}
