package com.evrovan.upd.x1.download;

import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.videocall.utils.IOUtils;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 故事下载线程：依次取DownloadManager里等待中的任务，从已下载的位置续传
 */
public class DownloadThread extends Thread {

    private static final long IDLE_WAIT = 1000;

    public volatile boolean stop = false;
    private volatile boolean next = false;

    @Override
    public void run() {
        while (!stop) {
            next = false;
            DownloadTask task = DownloadManager.getInstance().getWaitTask();
            if (task == null) {
                try {
                    sleep(IDLE_WAIT);
                } catch (InterruptedException e) {
                    // stopThread打断等待
                }
                continue;
            }
            download(task);
        }
        LogUtil.e("DownloadThread", "run stop");
    }

    private void download(DownloadTask task) {
        HttpURLConnection conn = null;
        RandomAccessFile file = null;
        BufferedInputStream in = null;
        try {
            conn = (HttpURLConnection) new URL(task.url).openConnection();
            conn.setRequestProperty("Range", "bytes=" + task.endPostion + "-");
            if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                task.endPostion = 0;
            }
            int totalSize = conn.getContentLength() + task.endPostion;
            InputStream is = conn.getInputStream();
            file = new RandomAccessFile(task.path, "rw");
            in = new BufferedInputStream(is);
            file.seek(task.endPostion);
            byte[] buffer = new byte[2048];
            int len = 0;
            int count = 0;
            while (!stop && !next) {
                len = in.read(buffer);
                if (len == -1) {
                    break;
                }
                file.write(buffer, 0, len);
                task.endPostion += len;
                if (++count % 100 == 0 && totalSize > 0) {
                    task.progress = task.endPostion * 1f / totalSize;
                    DownloadManager.getInstance().progress(task);
                }
            }
            file.close();
            in.close();
            conn.disconnect();
            if (len == -1) {
                task.progress = 1;
                DownloadManager.getInstance().completed(task);
            } else if (task.status == DownloadTask.STATUS_DOWNLOADING) {
                DownloadManager.getInstance().paused(task);
            }
        } catch (Exception e) {
            LogUtil.e("DownloadThread", "download failed:" + e.getMessage());
            task.endPostion = 0;
            DownloadManager.getInstance().failed(task);
        } finally {
            IOUtils.closeQuietly(file, in);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public void stopThread() {
        stop = true;
        interrupt();
    }

    /**
     * 当前任务被暂停或删除时，结束它去取下一个
     */
    public void next() {
        next = true;
    }

    public boolean isWork() {
        return isAlive() || !stop;
    }
}
