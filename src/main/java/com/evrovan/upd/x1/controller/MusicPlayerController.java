package com.evrovan.upd.x1.controller;

import com.evrovan.upd.x1.bean.AlbumBean;
import com.evrovan.upd.x1.bean.TrackBean;
import com.evrovan.upd.x1.download.DownloadManager;

import java.util.List;

/**
 * 故事下载的入口：本地已下载的故事、加入下载、启动与在移动网络下暂停下载
 */
public class MusicPlayerController {
    private static MusicPlayerController instance;

    private MusicPlayerController() {
    }

    public static synchronized MusicPlayerController getInstance() {
        if (instance == null) {
            instance = new MusicPlayerController();
        }
        return instance;
    }

    public List<TrackBean> getLocalTracks(AlbumBean album) {
        return DownloadManager.getInstance().getDownLoadTracksByAlbum(album);
    }

    public void addDownloadTasks(AlbumBean album, List<TrackBean> tracks) {
        DownloadManager.getInstance().downloadAll(album, tracks);
    }

    public void start() {
        DownloadManager.getInstance().start();
    }

    /**
     * 移动网络下不走流量下载
     */
    public void onMobileNetwork() {
        DownloadManager.getInstance().pauseAll();
    }
}
