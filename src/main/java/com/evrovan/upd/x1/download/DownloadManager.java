/*
 * Keeps the in-memory list of track download tasks in step with the StoryDao store and with one
 * background DownloadThread. The instance, the task list and the worker are static, so getInstance
 * loads the tasks from the database once, and destory clears them so that the next getInstance
 * reloads. Callers queue work through downloadAll or downloadOne. Both end in addTaskAll, which
 * saves the new tasks, starts the worker and notifies obj. Status changes the UI must see are
 * announced by a local broadcast on ACTION that carries no extras, so receivers read the new state
 * back from this manager.
 */
package com.evrovan.upd.x1.download;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import com.evrovan.upd.x1.app.AppContext;
import com.evrovan.upd.x1.bean.AlbumBean;
import com.evrovan.upd.x1.bean.DownloadAlbumBean;
import com.evrovan.upd.x1.bean.TrackBean;
import com.evrovan.upd.x1.database.StoryDao;
import com.evrovan.upd.x1.map.ThreadPoolManager;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.NetUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 *  对task的增删改查
 */
public class DownloadManager {

    /**
     * Action of the broadcast sent by sendBroadcast; it holds no data, so receivers must query
     * this manager for the current state.
     */
    public static final String ACTION = "com.evrovan.upd.x1.story.download";

    private static DownloadManager mInstance;
    /**
     * Shared worker. start replaces it once its stop flag is set, and stop drops the reference
     * after stopping it.
     */
    private static DownloadThread thread;
    /**
     * Monitor object created lazily in start; addTaskAll notifies on it after queueing work.
     */
    private Object obj;
    private Handler handler;
    /**
     * Live task list shared by every caller. It is null before getInstance loads it and after
     * deleteAll or destory; downloadAll, downloadOne and addTaskAll create an empty list when they
     * find it null.
     */
    private static List<DownloadTask> tasks;


    /**
     * Creates the instance and loads every saved task from StoryDao only on the first call; later
     * calls return the same instance until destory resets it.
     */
    public static DownloadManager getInstance() {
        if (mInstance == null) {
            mInstance = new DownloadManager();
            init();
        }
        return mInstance;
    }

    private static void init() {
        tasks = StoryDao.getInstance().queryAllTask();
    }

    /**
     * Prepares the notify monitor and a Handler, then makes sure a worker exists and runs.
     */
    public void start() {
        if (obj == null) {
            obj = new Object();
        }
        if (handler == null) {
            handler = new Handler();
        }
        // A worker whose stop flag is set is replaced rather than restarted, because a Java Thread
        // can be started only once.
        if(thread == null || thread.stop){
            LogUtil.e("DownloadManager","create DownloadThread");
            thread = new DownloadThread();
        }
        // A live thread is skipped, because Thread.start throws IllegalThreadStateException when
        // it is called again.
        if (!thread.isAlive()) {
            thread.start();
        }
    }

    /**
     * Static so that destory can use it. It stops the worker and clears the reference, so the next
     * start builds a new DownloadThread.
     */
    public static void stop() {

        if (thread != null) {
            thread.stopThread();
            thread = null;
        }
    }

    /**
     * Appends only the new tasks to the list and saves them, then makes sure the worker runs and
     * wakes it. downloadOne also calls it with an empty list when the request only changed an
     * existing task; the worker is still started and woken in that case.
     */
    private synchronized void addTaskAll(List<DownloadTask> list) {
        if (tasks == null) {
            tasks = new ArrayList<>();
        }
        if (list != null && list.size() > 0) {
            tasks.addAll(list);
            StoryDao.getInstance().updateAll(list);
        }

        start();
        // notify requires holding the monitor of obj, or Java throws IllegalMonitorStateException;
        // start runs first because it creates obj when obj is null.
        synchronized (obj) {
            obj.notify();
        }
    }

    /**
     * 下载中存储数据
     *
     * @param task
     */
    public synchronized void progress(DownloadTask task) {
        // Saves the task's current fields during a download without broadcasting. completed,
        // paused and failed instead set the status, save the task and then broadcast.
        StoryDao.getInstance().insertDownLoadTask(task);
    }

    public synchronized void completed(DownloadTask task) {
        task.status = DownloadTask.STATUS_DOWNLOADED;
        StoryDao.getInstance().insertDownLoadTask(task);
        sendBroadcast();
    }

    public synchronized void paused(DownloadTask task) {
        task.status = DownloadTask.STATUS_DOWNLOAD_PAUSED;
        StoryDao.getInstance().insertDownLoadTask(task);
        sendBroadcast();
    }

    public synchronized void failed(DownloadTask task) {
        task.status = DownloadTask.STATUS_DOWNLOAD_FAILED;
        StoryDao.getInstance().insertDownLoadTask(task);
        sendBroadcast();
    }

    /**
     * Returns the live list itself, not a copy, so callers share later changes and may receive
     * null.
     */
    public synchronized List<DownloadTask> getTasks() {
        return tasks;
    }

    /**
     * 返回列表中第一个下载中或等待中的任务，并将其标记为下载中
     *
     * @return
     */
    public synchronized DownloadTask getWaitTask() {

        // Walks the list in order and takes the first task that is waiting or already marked
        // downloading, so a task left in the downloading state is picked before later waiting
        // ones. The chosen task is set to downloading and a broadcast announces it. Returns null
        // when no task qualifies or the list is null.
        DownloadTask task = null;
        if (tasks != null) {
            for (DownloadTask t : tasks) {
                if (t.status == DownloadTask.STATUS_DOWNLOAD_WAITING ||
                        t.status == DownloadTask.STATUS_DOWNLOADING) {
                    t.status = DownloadTask.STATUS_DOWNLOADING;
                    sendBroadcast();//发广播更新状态
                    return t;
                }
            }
        }
        return task;
    }

    public synchronized DownloadTask getDownloadTask(long trackId) {
        // Linear search by track id; returns the first matching task, or null.
        DownloadTask task = null;
        if (tasks != null) {
            for (DownloadTask t : tasks) {
                if (t.trackBean.id == trackId) {
                    return t;
                }
            }
        }
        return task;
    }

    /**
     * 返回所有下载过的内容，按专辑归并，唯一
     *
     * @return
     */
    public synchronized List<DownloadAlbumBean> getDownLoadByAlbum() {
        // Groups tasks by album id, with one DownloadAlbumBean per album in order of first
        // appearance. For example, tasks (album 7, downloaded), (album 7, paused) and (album 9,
        // waiting) give two entries: album 7 with downloadTotal 2 and downloadedCount 1, and album
        // 9 with downloadTotal 1 and downloadedCount 0. downloadSize adds up each track's
        // play_size_32.
        List<DownloadAlbumBean> list = new ArrayList<>();
        if (tasks == null) {
            return list;
        }
        for (DownloadTask task : tasks) {

            DownloadAlbumBean downloadAlbumBean = null;
            for (DownloadAlbumBean albumBean : list) {
                if (task.albumBean.id == albumBean.albumBean.id) {
                    downloadAlbumBean = albumBean;
                    break;
                }
            }
            if (downloadAlbumBean == null) {
                downloadAlbumBean = new DownloadAlbumBean();
                downloadAlbumBean.albumBean = task.albumBean;
                list.add(downloadAlbumBean);
            }
            downloadAlbumBean.downloadTotal++;
            if (task.status == DownloadTask.STATUS_DOWNLOADED) {
                downloadAlbumBean.downloadedCount++;
            }
            downloadAlbumBean.downloadSize += task.trackBean.play_size_32;
            // Keeps the lower of the entry's status and this task's status. With the constant
            // values, a downloading track (257) outranks a waiting (258) or finished (261) one in
            // the album summary.
            downloadAlbumBean.status =
                    downloadAlbumBean.status < task.status ? downloadAlbumBean.status : task.status;

        }

        return list;
    }

    public List<TrackBean> getDownLoadTracksByAlbum(AlbumBean albumBean) {
        // Collects the tracks of the tasks whose album id matches, in list order; returns an empty
        // list when no tasks are loaded.
        List<TrackBean> list = new ArrayList<>();
        if (tasks == null) {
            return list;
        }
        for (DownloadTask task : tasks) {
            if (task.albumBean.id == albumBean.id) {
                list.add(task.trackBean);
            }
        }
        return list;
    }

    /**
     * @return 0:下载完毕 1：暂停 2：下载中
     */
    public synchronized int getDownloadStatus() {
        // Returns 2 as soon as any task is downloading. Otherwise it returns 1 if any task is
        // paused or failed, and 0 in all other cases, including an empty list or one holding only
        // waiting or downloaded tasks. For example, statuses (261, 259, 258) give 1.
        int i = 0;
        if (tasks != null) {
            for (DownloadTask task : tasks) {

                if (task.status == DownloadTask.STATUS_DOWNLOADING) {
                    return 2;
                } else if (task.status == DownloadTask.STATUS_DOWNLOAD_PAUSED ||
                        task.status == DownloadTask.STATUS_DOWNLOAD_FAILED) {
                    i = 1;
                }
            }
        }
        return i;
    }

    /**
     * 下载相应专辑中所有的未下载、暂停或失败的内容
     * @param albumBean
     * @param trackList
     */
    public synchronized void downloadAll(AlbumBean albumBean, List<TrackBean> trackList) {
        // Only tracks without a task go into list. Existing tasks are changed in place, and
        // addTaskAll saves only list, so those in-place changes are not written here.
        List<DownloadTask> list = new ArrayList<>();
        if (tasks == null) {
            tasks = new ArrayList<>();
            for (TrackBean b : trackList) {
                DownloadTask task = new DownloadTask(albumBean, b);
                // A new task waits when NetUtils.isWifi() is true or the worker reports working;
                // otherwise it starts paused.
                if (NetUtils.isWifi() || (thread != null && thread.isWork())) {
                    task.status = DownloadTask.STATUS_DOWNLOAD_WAITING;
                } else {
                    task.status = DownloadTask.STATUS_DOWNLOAD_PAUSED;
                }
                list.add(task);
            }
        } else {
            for (TrackBean b : trackList) {
                boolean found = false;
                for (DownloadTask task : tasks) {
                    if (b.id == task.trackBean.id) {
                        // Only paused or failed tasks are queued again; waiting, downloading and
                        // downloaded ones stay as they are, and found ends the search at the first
                        // task with this track id.
                        if (task.status == DownloadTask.STATUS_DOWNLOAD_PAUSED
                                || task.status == DownloadTask.STATUS_DOWNLOAD_FAILED) {
                            if (NetUtils.isWifi() || (thread != null && thread.isWork())) {
                                task.status = DownloadTask.STATUS_DOWNLOAD_WAITING;
                            } else {
                                task.status = DownloadTask.STATUS_DOWNLOAD_PAUSED;
                            }
                        }
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    DownloadTask task = new DownloadTask(albumBean, b);
                    if (NetUtils.isWifi() || (thread != null && thread.isWork())) {
                        task.status = DownloadTask.STATUS_DOWNLOAD_WAITING;
                    } else {
                        task.status = DownloadTask.STATUS_DOWNLOAD_PAUSED;
                    }
                    list.add(task);
                }
            }
        }

        addTaskAll(list);
    }

    /**
     * 下载指定内容
     * @param albumBean
     * @param trackBean
     */
    public synchronized void downloadOne(AlbumBean albumBean, TrackBean trackBean) {
        // Unlike downloadAll, no network check applies here: a new task keeps the waiting status
        // set by its constructor, and a paused or failed one becomes waiting.
        List<DownloadTask> list = new ArrayList<>();
        if (tasks != null) {
            boolean found = false;
            for (DownloadTask task : tasks) {
                if (trackBean.id == task.trackBean.id) {
                    if (task.status == DownloadTask.STATUS_DOWNLOAD_PAUSED
                            || task.status == DownloadTask.STATUS_DOWNLOAD_FAILED) {
                        task.status = DownloadTask.STATUS_DOWNLOAD_WAITING;
                    }
                    found = true;
                    break;
                }
            }
            if (!found) {
                list.add(new DownloadTask(albumBean, trackBean));
            }
        } else {
            tasks = new ArrayList<>();
            list.add(new DownloadTask(albumBean, trackBean));
        }
        addTaskAll(list);
    }

    public synchronized void pauseAll() {
        // The worker is stopped first. Then every downloading or waiting task becomes paused and
        // the whole list is saved, with no broadcast.
        stop();
        if (tasks != null) {
            for (DownloadTask task : tasks) {
                if (task.status == DownloadTask.STATUS_DOWNLOADING
                        || task.status == DownloadTask.STATUS_DOWNLOAD_WAITING) {
                    task.status = DownloadTask.STATUS_DOWNLOAD_PAUSED;
                }
            }
            StoryDao.getInstance().updateAll(tasks);
        }
    }

    public synchronized void pauseByAlbum(AlbumBean albumBean) {

        if (tasks != null) {

            for (DownloadTask task : tasks) {

                // Marks only this album's downloading or waiting tasks as paused, in memory only,
                // then calls next on the worker if one exists.
                if (task.albumBean.id == albumBean.id &&
                        (task.status == DownloadTask.STATUS_DOWNLOADING ||
                                task.status == DownloadTask.STATUS_DOWNLOAD_WAITING)) {
                    task.status = DownloadTask.STATUS_DOWNLOAD_PAUSED;
                }
            }

        }
        if (thread != null) {
            thread.next();
        }
    }

    /**
     * Queues every paused or failed task again, makes sure the worker runs and saves the full
     * list. It returns false in every case, including when tasks exist.
     */
    public synchronized boolean startAll() {

        if (tasks == null) {
            return false;
        }
        for (DownloadTask task : tasks) {
            if (task.status == DownloadTask.STATUS_DOWNLOAD_PAUSED
                    || task.status == DownloadTask.STATUS_DOWNLOAD_FAILED) {
                task.status = DownloadTask.STATUS_DOWNLOAD_WAITING;
            }
        }

        start();

        StoryDao.getInstance().updateAll(tasks);

        return false;
    }

    public synchronized void deleteAll() {
        if (tasks != null){
            // deleteLocalFile copies the paths before the list is cleared, so clearing does not
            // affect the queued file deletions. Because tasks is null afterwards, the next
            // download request starts a fresh list.
            deleteLocalFile(tasks);
            tasks.clear();
            tasks = null;
        }
        StoryDao.getInstance().deleteAll();
    }

    public synchronized void deleteByAlbum(AlbumBean albumBean) {
        // The database rows are removed even when no tasks are loaded in memory.
        StoryDao.getInstance().deleteByAlbum(albumBean);
        if (tasks == null) {
            return;
        }
        // Matches are gathered into a separate list and removed afterwards, because removing from
        // tasks while iterating over it would throw ConcurrentModificationException.
        List<DownloadTask> list = new ArrayList<>();
        for (DownloadTask task : tasks) {
            if (task.albumBean.id == albumBean.id) {
                list.add(task);
            }
        }
        if (tasks != null){
            tasks.removeAll(list);
            deleteLocalFile(list);
        }
    }
    public synchronized void deleteTrack(TrackBean trackBean, boolean isFinish) {
        StoryDao.getInstance().deleteTrack(trackBean,isFinish);
        if (tasks == null) {
            return;
        }
        List<DownloadTask> list = new ArrayList<>();
        for (DownloadTask task : tasks) {
            if (task.trackBean.id == trackBean.id) {
                list.add(task);
                // Stops at the first match, so at most one task is removed for this track.
                break;
            }
        }
        if (tasks != null){
            tasks.removeAll(list);
            deleteLocalFile(list);
        }
    }
    public synchronized void deleteTrack(List<TrackBean> items, boolean isFinish) {
        StoryDao.getInstance().deleteTrack(items, isFinish);
        if (tasks == null) {
            return;
        }
        List<DownloadTask> list = new ArrayList<>();
        // Each task is checked against every given track, so every task of each listed track is
        // removed.
        for (DownloadTask task : tasks) {
            for (TrackBean trackBean : items) {
                if (task.trackBean.id == trackBean.id) {
                    list.add(task);
                }
            }
        }
        if (tasks != null){
            tasks.removeAll(list);
            deleteLocalFile(list);
        }
    }

    public synchronized void downloadByAlbum(DownloadAlbumBean downloadAlbumBean) {
        // Requires a loaded task list. Only this album's paused or failed tasks are queued again,
        // only those are saved, and then the worker is started.
        List<DownloadTask> list = new ArrayList<>();
        for (DownloadTask task : tasks) {
            if (task.albumBean.id == downloadAlbumBean.albumBean.id &&
                    (task.status == DownloadTask.STATUS_DOWNLOAD_PAUSED ||
                            task .status == DownloadTask.STATUS_DOWNLOAD_FAILED)){
                task.status = DownloadTask.STATUS_DOWNLOAD_WAITING;
                list.add(task);
            }
        }
        StoryDao.getInstance().updateAll(list);
        start();
    }

    private void sendBroadcast(){
        Intent intent = new Intent(ACTION);
        // LocalBroadcastManager delivers the intent only to receivers registered inside this app's
        // process.
        LocalBroadcastManager.getInstance(AppContext.getContext()).sendBroadcast(intent);
    }

    public boolean isWork(){

        // Returns false when there is no worker; otherwise returns whatever the worker's isWork
        // reports.
        return thread !=null?thread.isWork():false;
    }

    /**
     * Stops the worker and drops the task list and the instance; the next getInstance builds a new
     * manager and reloads the tasks from StoryDao.
     */
    public static void destory(){
        stop();
        if(tasks != null){
            tasks.clear();
            tasks = null;
        }
        mInstance = null;
    }

    private void deleteLocalFile(final List<DownloadTask> list){
        // The paths are copied now, on the caller's thread, and the files are deleted later on a
        // ThreadPoolManager task; files that do not exist are skipped.
        final List<String> path = new ArrayList<>();
        for(DownloadTask t : list){
            path.add(t.path);
        }
        ThreadPoolManager.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                for (String p :path){
                    File f = new File(p);
                    if(f.exists()){
                        f.delete();
                    }
                }
            }
        });
    }

}
