/*
 * Holds one track's download state: the album, the track, the source URL, the target file path,
 * the byte offset reached and a status taken from the STATUS constants.
 */
package com.evrovan.upd.x1.download;

import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.bean.AlbumBean;
import com.evrovan.upd.x1.bean.TrackBean;
import com.evrovan.upd.x1.utils.LocalVariable;

import java.io.File;

/**
 *  任务类
 */
public class DownloadTask {

    /**
     * The values rise from 257 to 261 in this order, and DownloadManager relies on that order when
     * it keeps the lowest status per album.
     */
    public static final int STATUS_DOWNLOADING = 257;//下载中
    public static final int STATUS_DOWNLOAD_WAITING = 258;//等待中
    public static final int STATUS_DOWNLOAD_PAUSED = 259; // 下载暂停
    public static final int STATUS_DOWNLOAD_FAILED = 260; // 下载失败
    public static final int STATUS_DOWNLOADED = 261; // 下载完成

    public AlbumBean albumBean;

    /**
     * 已下载到的字节位置
     */
    public int endPostion;

    public float progress;

    /**
     * 下载状态，取值见 STATUS_* 常量
     */
    public int status;

    public TrackBean trackBean;
    public String url;
    public String path;

    public DownloadTask(){}

    public DownloadTask(AlbumBean albumBean,TrackBean trackBean){
        this.albumBean = albumBean;
        this.trackBean = trackBean;
        url = trackBean.play_url_64;

        LocalVariable variable = LocalVariable.getInstance();
        // The folder includes the saved userid, so each user gets a separate download folder,
        // created here when missing. For album 12 and track 345 the file is named 12_345.tm.
        path = Constants.SAVEBASEPATH + variable.getStrSP("userid") + File.separator + Constants.SAVESOUND;
        File file = new File(path);
        if(!file.exists()){
            file.mkdirs();
        }//标记中间状态的文件为 .tm
        path = path + File.separator + albumBean.id + "_" + trackBean.id + ".tm";
        status = STATUS_DOWNLOAD_WAITING;
    }

}
