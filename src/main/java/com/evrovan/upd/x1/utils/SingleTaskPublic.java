/*
 * Runs queued network jobs one at a time on a single background thread owned by a lazily created
 * singleton. The jobs publish picture and video feeds, send likes and comments, delete comments
 * and feeds, post a banner image and upload story-training audio. Work enters through addTask() or
 * through readTaskFromDatabase(), which rebuilds pending jobs from TimeLineDao rows for the local
 * user and skips any already queued. The worker peeks at the queue head and calls its execute().
 * The head leaves only when the task or its HTTP callback calls delTask(), or it moves to the tail
 * through moveNext() to be retried; a task returning TASK_WAIT parks the worker until one of those
 * calls. The networkConnect flag, toggled by taskWait() and taskNotify(), keeps the worker idle
 * while false, and results reach the app as LocalBroadcastManager intents.
 */
package com.evrovan.upd.x1.utils;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.evrovan.tm.commonlib.log.client.Logu;
import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.Constant.URLs;
import com.evrovan.upd.x1.app.AppContext;
import com.evrovan.upd.x1.bean.CommentListBean;
import com.evrovan.upd.x1.bean.FeedAddResultBean;
import com.evrovan.upd.x1.bean.TimelineLikeBean;
import com.evrovan.upd.x1.bean.TrainingItem;
import com.evrovan.upd.x1.bean.TrainingTest;
import com.evrovan.upd.x1.bean.TrainingText;
import com.evrovan.upd.x1.bean.VideoUploadResultBean;
import com.evrovan.upd.x1.bean.social.FeedItemBean;
import com.evrovan.upd.x1.dataManager.FeedsHttpManager;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.dataManager.HttpManager;
import com.evrovan.upd.x1.database.TimeLineDao;
import com.evrovan.upd.x1.http.ApiException;
import com.evrovan.upd.x1.http.Converter.HttpPresenter;
import com.evrovan.upd.x1.http.entity.HttpData;
import com.evrovan.upd.x1.http.utils.subscribers.SubscriberListener;
import com.evrovan.upd.x1.videocall.utils.FileUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import retrofit2.Response;

public class SingleTaskPublic {
    /**
     * Set by stop() and read in the worker's interrupt handler: when it is true, an interrupt
     * clears the queue and ends the loop. Because start() calls stop() before it creates a thread,
     * the flag is already true whenever a worker runs.
     */
    private volatile boolean stop = false;
    /**
     * Monitor the worker waits on. It also guards headReleased, and every notifyAll() that wakes
     * the worker is made while holding it.
     */
    private final Object obj = new Object();
    /**
     * Guards structural changes to linkedList (append, poll, rotate, clear) and the worker's peek
     * at the head.
     */
    private final Object lock = new Object();
    /**
     * Created lazily by getInstance(); every nested task reaches the queue through it.
     */
    private static SingleTaskPublic mInstance;
    /**
     * FIFO of pending tasks. The first element is the task being worked on; it stays in place
     * while it runs and is removed by delTask() or rotated to the tail by moveNext().
     */
    private LinkedList<Task> linkedList = new LinkedList<Task>();
    /**
     * Worker created by start(); stop() interrupts it and drops the reference.
     */
    private Thread thread;
    /**
     * Gate for the worker: while false it waits even if tasks are queued. Seeded from
     * NetUtils.hasNet() in the constructor, then changed only by taskWait() and taskNotify().
     */
    private volatile boolean networkConnect = false;
    /**
     * True while the worker is inside a pass, false while it waits. addTask() notifies only when
     * it is false, because a busy worker checks the queue again by itself after the current pass.
     */
    private volatile boolean isExecute = false;
    /**
     * Set under obj by delTask() and moveNext() to signal that the head was removed or rotated,
     * which lets a worker parked after TASK_WAIT go on. The worker clears it each time it leaves
     * the wait block. A release that lands before the worker reaches the wait is therefore not
     * lost: the condition already sees true and skips waiting.
     */
    private boolean headReleased = false;
    private static String TAG = "SingleTaskPublic";

    /**
     * Uses current connectivity as the starting value of the gate, so a queue created offline
     * stays idle until taskNotify().
     */
    private SingleTaskPublic() {
        networkConnect = NetUtils.hasNet();
    }

    /**
     * Creates the shared queue on the first call and returns that same object on later calls.
     */
    public static SingleTaskPublic getInstance() {
        if (mInstance == null) {
            mInstance = new SingleTaskPublic();

        }
        return mInstance;
    }

    /**
     * Body of the only worker thread. Each pass waits if needed, peeks at the head, runs execute()
     * and branches on its result code, until an interrupt arrives while stop is set.
     */
    class SinglePublicRunnable implements Runnable {
        /**
         * Only the worker thread reads or writes this flag. It records that the previous execute()
         * returned TASK_WAIT and is cleared after every wake-up.
         */
        private boolean taskWait;

        @Override
        public void run() {
            // The head task is only peeked, never removed here. It leaves the queue only through
            // delTask(), from the task itself or its callback. TASK_EXECUTE runs the same head
            // again at once, so multi-step tasks advance one step per pass. TASK_WAIT sets
            // taskWait, so the next pass blocks on obj until delTask() or moveNext() releases
            // the head.
            while (true) {
                try {
                    synchronized (obj) {
                        // Waits while the queue is empty, while the network gate is closed, or
                        // while the last pass returned TASK_WAIT and nothing has released the head
                        // yet. The condition is re-checked after every notifyAll(); for example, a
                        // wake from addTask() during a TASK_WAIT just leads back into wait().
                        while (linkedList.size() == 0 || (taskWait && !headReleased) || !networkConnect) {
                            // Marked idle before waiting so that addTask() knows a notify is
                            // needed.
                            isExecute = false;
                            obj.wait();
                        }
                        // Consumes the release signal; the next TASK_WAIT then needs a fresh
                        // delTask() or moveNext() before the worker moves on.
                        headReleased = false;
                    }
                    // Cleared right after the wait so the flag only covers the wait it has just
                    // passed.
                    taskWait = false;
                    Task task = null;
                    // The head is read under lock. If another thread emptied the queue meanwhile,
                    // peekFirst() returns null and the pass does nothing.
                    if (linkedList != null && linkedList.size() > 0) {
                        synchronized (lock) {
                            task = linkedList.peekFirst();
                        }
                        if (task != null) {
                            isExecute = true;
                            // execute() runs on this worker thread, so a synchronous upload inside
                            // it holds up the whole queue until it returns; asynchronous tasks
                            // start their request and return TASK_WAIT instead.
                            int result = task.execute();
                            if (result == Task.TASK_EXECUTE) {
                                continue;
                            } else if (result == Task.TASK_SUCCESS) {
                                // TASK_SUCCESS and TASK_FAIL leave the head in place. A task
                                // returning them must already have called delTask() or moveNext();
                                // otherwise the same head runs again on the next pass.
                                task.success();
                                continue;
                            } else if (result == Task.TASK_FAIL) {
                                task.fail();
                                continue;
                            } else if (result == Task.TASK_WAIT) {
                                // Parks the worker on the next pass until the task's callback
                                // calls delTask() or moveNext(), possibly from another thread.
                                taskWait = true;
                                continue;
                            }
                            // Reached only for a code that matches none of the four constants;
                            // such a head is dropped.
                            delTask();
                        }
                    }
                } catch (InterruptedException e) {
                    // InterruptedException can only come from obj.wait() in this loop. Without
                    // stop set, it is swallowed and the loop carries on; with stop set, the queue
                    // is cleared and the thread exits.
                    if (stop) {
                        synchronized (lock) {
                            linkedList.clear();
                            break;
                        }
                    }
                }
            }
        }
    }



    /**
     * Restarts the queue. stop() ends any previous worker and empties the queue, then pending jobs
     * are reloaded from the database before the new thread starts. The jobs are therefore already
     * queued when the thread first checks, and no notify is needed.
     */
    public void start() {
        stop();
        thread = new Thread(new SinglePublicRunnable());
        readTaskFromDatabase();
        thread.start();
    }

    /**
     * The flag is set before interrupt() so the worker's handler sees it. A worker busy inside
     * execute() is not stopped mid-call; its interrupt status makes the next obj.wait() throw at
     * once.
     */
    public void stop() {
        stop = true;
        synchronized (lock) {
            linkedList.clear();
        }
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
    }


    /**
     * Appends to the tail and wakes the worker if it is idle.
     */
    public void addTask(Task task) {
        addTask(task, true);
    }

    /**
     * With notify false the task is only appended; readTaskFromDatabase() uses this to queue a
     * batch without waking the worker for each item. Even with notify true, the worker is woken
     * only when the network gate is open and it is not executing; a busy worker picks the new task
     * up on its next pass.
     */
    public void addTask(Task task, boolean notify) {
        synchronized (lock) {
            linkedList.addLast(task);
        }
        synchronized (obj) {
            if (notify) {
                if (networkConnect && !isExecute) {
                    obj.notifyAll();
                }
            }
        }
    }

    /**
     * Closes the network gate. The task in progress finishes, and the worker then waits at its
     * next check.
     */
    public void taskWait() {
        networkConnect = false;
    }

    /**
     * Opens the gate, reloads pending jobs from the database and wakes the worker. The reload runs
     * under lock so the duplicate scans iterate a list that these methods are not changing at the
     * same time.
     */
    public void taskNotify() {
        networkConnect = true;
        synchronized (lock) {
            readTaskFromDatabase();
        }
        synchronized (obj) {
            obj.notifyAll();
        }
    }

    /**
     * Rebuilds tasks from five kinds of saved rows for the current user: unsent picture and video
     * feeds, likes, comments, comment deletions and feed deletions. A candidate is skipped when a
     * queued task of the same class already has the same key, so repeated calls from start() and
     * taskNotify() add no duplicates. All are appended with notify false, and the callers wake the
     * worker.
     */
    private void readTaskFromDatabase() {
        String userId = LocalVariable.getInstance().getLocalUserId();
        LinkedList<FeedItemBean> sendFailData = TimeLineDao.getInstance().getSendFailData(userId);
        List<FeedItemBean.Likes> sendLikeData = TimeLineDao.getInstance().getSendLike(userId);
        LinkedList<FeedItemBean.Comments> sendCommentData = TimeLineDao.getInstance().getSendComment(userId);
        LinkedList<FeedItemBean.Comments> delCommentData = TimeLineDao.getInstance().getDelComment(userId);
        LinkedList<FeedItemBean> delFeedData = TimeLineDao.getInstance().getDelFeed(userId);

        if (sendFailData != null) {
            for (FeedItemBean feedItemBean : sendFailData) {
                // Only feeds saved with send_status 2 are requeued. The feed tasks write 2 while
                // retrying and 0 once they give up, so abandoned feeds are left out.
                if (feedItemBean.send_status == 2) {
                    // feed_type 3 becomes a VideoTask and 1 a PublicTask; feeds of any other type
                    // are not queued.
                    if (feedItemBean.feed_type == 3) {
                        //视频
                        VideoTask videoTask = new VideoTask();
                        videoTask.bean = feedItemBean;
                        boolean isFind = false;
                        // The duplicate check compares the local feed id against queued VideoTasks
                        // only; the picture branch below does the same against PublicTasks.
                        for (Task task : linkedList) {
                            if (task instanceof VideoTask) {
                                if (((VideoTask) task).bean.id == videoTask.bean.id) {
                                    isFind = true;
                                    break;
                                }
                            }
                        }
                        if (!isFind) {
                            getInstance().addTask(videoTask, false);
                        }

                    } else if (feedItemBean.feed_type == 1) {
                        //图片
                        PublicTask publicTask = new PublicTask();
                        publicTask.bean = feedItemBean;
                        boolean isFind = false;
                        for (Task task : linkedList) {
                            if (task instanceof PublicTask) {
                                if (((PublicTask) task).bean.id == publicTask.bean.id) {
                                    isFind = true;
                                    break;
                                }
                            }
                        }
                        if (!isFind) {
                            getInstance().addTask(publicTask, false);
                        }

                    }
                }
            }
        }

        if (sendLikeData != null) {
            for (FeedItemBean.Likes likes : sendLikeData) {
                LikeTask likeTask = new LikeTask();
                likeTask.feedId = likes.feed_id;
                likeTask.user_id = likes.user_id;
                likeTask.like_id = likes.like_id;
                boolean isFind = false;
                // Likes are matched on like_id, the same key LikeTask later uses to delete the
                // saved row.
                for (Task task : linkedList) {
                    if (task instanceof LikeTask) {
                        if (((LikeTask) task).like_id == likeTask.like_id) {
                            isFind = true;
                            break;
                        }
                    }
                }
                if (!isFind) {
                    getInstance().addTask(likeTask, false);
                }
            }
        }

        if (sendCommentData != null) {
            for (FeedItemBean.Comments comments : sendCommentData) {
                CommentTask commentTask = new CommentTask();
                commentTask.sendId = comments.user.user_id;
                // A missing reply_to, or one with user_id 0, means a top-level comment. It is
                // given -1 because CommentTask.execute() drops any task whose replyId is 0.
                if (comments.reply_to != null && comments.reply_to.user_id != 0) {
                    commentTask.replyId = comments.reply_to.user_id;
                } else {
                    commentTask.replyId = -1;
                }
                commentTask.feedId = comments.feedId;
                commentTask.text = comments.comment;
                commentTask.commentId = comments.id;
                boolean isFind = false;
                // Comments are matched on commentId, the local row id that CommentTask deletes
                // once the server accepts the comment.
                for (Task task : linkedList) {
                    if (task instanceof CommentTask) {
                        if (((CommentTask) task).commentId == commentTask.commentId) {
                            isFind = true;
                            break;
                        }
                    }
                }
                if (!isFind) {
                    getInstance().addTask(commentTask, false);
                }
            }
        }

        if (delCommentData != null) {
            for (FeedItemBean.Comments comments : delCommentData) {
                DelCommentTask delCommentTask = new DelCommentTask();
                delCommentTask.commentId = comments.id;
                delCommentTask.feedId = comments.feedId;
                boolean isFind = false;
                // Comment deletions are matched on commentId; feed deletions below are matched on
                // feedId.
                for (Task task : linkedList) {
                    if (task instanceof DelCommentTask) {
                        if (((DelCommentTask) task).commentId == delCommentTask.commentId) {
                            isFind = true;
                            break;
                        }
                    }
                }
                if (!isFind) {
                    getInstance().addTask(delCommentTask, false);
                }
            }
        }

        if (delFeedData != null) {
            for (FeedItemBean feedItemBean : delFeedData) {
                DelFeedTask delFeedTask = new DelFeedTask();
                delFeedTask.feedId = feedItemBean.id;
                boolean isFind = false;
                for (Task task : linkedList) {
                    if (task instanceof DelFeedTask) {
                        if (((DelFeedTask) task).feedId == delFeedTask.feedId) {
                            isFind = true;
                            break;
                        }
                    }
                }
                if (!isFind) {
                    getInstance().addTask(delFeedTask, false);
                }
            }
        }
    }


    /**
     * Contract for queued work. execute() runs on the worker and returns one of the four codes.
     * The worker calls fail() after TASK_FAIL and success() after TASK_SUCCESS, but every
     * implementation in this class leaves both empty, so all outcome handling lives in execute()
     * and its callbacks.
     */
    public static interface Task {

        /**
         * The worker only compares these values for equality; any other return value from
         * execute() makes it call delTask().
         */
        public int TASK_EXECUTE = 2;
        public int TASK_FAIL = 3;
        public int TASK_SUCCESS = 4;
        public int TASK_WAIT = 5;

        public int execute();

        public void fail();

        public void success();
    }

    /**
     * Removes the head and wakes the worker. It should run once per finished head, because a
     * second call polls the next task as well. The notify is skipped while the gate is closed, and
     * taskNotify() wakes the worker later.
     */
    public void delTask() {
        synchronized (lock) {
            linkedList.poll();
        }
        synchronized (obj) {
            headReleased = true;
            if (networkConnect) {
                obj.notifyAll();
            }
        }
    }

    /**
     * Rotates the head to the tail so a failing task is retried after the others. isPriority false
     * is used from inside execute() on the worker thread, which is already awake and loops anyway.
     * true is used from HTTP callbacks to wake a worker parked after TASK_WAIT. With one queued
     * task, the rotated task is the head again and is retried at once.
     */
    public void moveNext(boolean isPriority) {
        synchronized (lock) {
            Task poll = linkedList.poll();
            linkedList.addLast(poll);
        }
        synchronized (obj) {
            headReleased = true;
            if (isPriority) {
                if (networkConnect) {
                    obj.notifyAll();
                }
            }

        }


    }



    /**
     * Uploads one banner picture and then posts it as the family banner, in two passes. The first
     * pass uploads synchronously and returns TASK_EXECUTE. The next pass sees send_status 1 and
     * calls postBanner(), which returns TASK_WAIT and leaves the rest to its callback.
     */
    public static class BannerPublicTask implements Task {
        public FeedItemBean.Imgs imgs;
        public HttpListener listener;

        @Override
        public int execute() {
            if (imgs != null && imgs.localPath != null) {
                // upload_num counts failed attempts. Starting from 0, the third failure raises it
                // to 3, and the next run drops the task.
                if (imgs.upload_num > 2) {
                    SingleTaskPublic.getInstance().delTask();
                    return TASK_FAIL;
                }
                // send_status 1 marks the picture as already stored on the server.
                boolean uploadPic = imgs.send_status == 1;
                if (!uploadPic) {
                    return uploadPicList();
                } else {
                    return postBanner();
                }
            } else {
                SingleTaskPublic.getInstance().delTask();
                return TASK_FAIL;
            }
        }

        /**
         * On success, copies the four returned size URLs into imgs.photos and marks the picture
         * uploaded. On failure, counts the attempt and rotates without notify, because this runs
         * on the worker thread.
         */
        private int uploadPicList() {
            if (imgs.localPath != null && imgs.send_status != 1) {
                FeedItemBean.Photos response = HttpManager.uploadPicToServer(imgs, imgs.localPath, URLs.TIMELINE_BANNER_UPLOAD_PIC);
                if (response != null) {
                    imgs.photos.small = response.small;
                    imgs.photos.large = response.large;
                    imgs.photos.tiny = response.tiny;
                    imgs.photos.original = response.original;
                    imgs.send_status = 1;
                    return TASK_EXECUTE;
                } else {
                    imgs.upload_num++;
                    SingleTaskPublic.getInstance().moveNext(false);
                    return TASK_FAIL;
                }
            }
            return TASK_FAIL;

        }

        /**
         * The post is asynchronous. Only code 200 counts as success: the image is broadcast and
         * the task removed. Any other code, or a failure, counts an attempt and rotates with
         * moveNext(true) to wake the parked worker.
         */
        private int postBanner() {
            HttpListener listener = new HttpListener() {
                @Override
                public void onSuccess(Object... object) {
                    HttpData response = (HttpData) object[0];
                    if (response.getCode() == 200) {
                        Intent intent = new Intent();
                        intent.putExtra("banner_image", imgs);
                        intent.setAction("com.evrovan.x1.feed.action.banner.success");
                        LocalBroadcastManager.getInstance(AppContext.getContext()).sendBroadcast(intent);
                        LogUtil.d(TAG, "上传封面成功");
                        SingleTaskPublic.getInstance().delTask();
                    } else {
                        imgs.upload_num++;
                        SingleTaskPublic.getInstance().moveNext(true);
                    }
                }

                @Override
                public void onFailure(Object... object) {
                    imgs.upload_num++;
                    SingleTaskPublic.getInstance().moveNext(true);
                }
            };
            FeedsHttpManager.editBanner(LocalVariable.getInstance().getLocalFamilyId(), imgs, listener);
            return Task.TASK_WAIT;
        }


        @Override
        public void fail() {
        }

        @Override
        public void success() {
        }
    }

    /**
     * Publishes a picture feed in steps. Each pass uploads one image and returns TASK_EXECUTE; the
     * last pass posts the feed and returns TASK_WAIT. A feed with three local images therefore
     * takes three upload passes and one post pass. Failed attempts are counted in bean.upload_num
     * and written to TimeLineDao together with the send status.
     */
    public static class PublicTask implements Task {
        public FeedItemBean bean;
        public HttpListener listener;

        @Override
        public int execute() {
            // After three counted failures the feed is given up. send_status 0 is saved so
            // readTaskFromDatabase() no longer requeues it, the fail broadcast goes out, and the
            // task leaves the queue.
            if (bean.upload_num > 2) {
                bean.send_status = 0;
                TimeLineDao.getInstance().updateFeedById(bean.id, 0, bean.upload_num);
                sendFailBroadcast(this);
                SingleTaskPublic.getInstance().delTask();
                return TASK_FAIL;
            }
            boolean uploadPic = true;
            // Images without a localPath are not checked; a missing or empty list counts as fully
            // uploaded and goes straight to the post.
            if (bean.imgList != null && bean.imgList.size() > 0) {
                for (FeedItemBean.Imgs imgs : bean.imgList) {
                    if (imgs.localPath != null) {
                        if (imgs.send_status != 1) {
                            uploadPic = false;
                            break;
                        }
                    }
                }
            }

            if (!uploadPic) {
                return uploadPicList(this);
            } else {
                return postTimeLineNew(this);
            }


        }

        /**
         * Uploads only the first pending image and returns, so each pass handles one image and
         * saves its server URLs with updatePicsById() straight away.
         */
        private int uploadPicList(PublicTask task) {
            for (FeedItemBean.Imgs imgs : task.bean.imgList) {
                if (imgs.localPath != null && imgs.send_status != 1) {
                    if (new File(imgs.localPath).exists()) {
                        FeedItemBean.Photos response = HttpManager.uploadPicToServer(imgs, imgs.localPath, URLs.TIMELINE_UPLOAD_PIC);
                        if (response != null) {
                            imgs.photos.small = response.small;
                            imgs.photos.large = response.large;
                            imgs.photos.tiny = response.tiny;
                            imgs.photos.original = response.original;
                            imgs.send_status = 1;
                            TimeLineDao.getInstance().updatePicsById(imgs);
                            return TASK_EXECUTE;
                        } else {
                            TracLog.opAuto("feedpublish", "feeduploadimageerror");
                            sendFail(task, 2, task.bean.upload_num + 1, false);
                            return TASK_FAIL;
                        }
                    } else {
                        TracLog.opAuto("feedpublish", "feeduploadimageerror");
                        // A missing local file is given Integer.MAX_VALUE attempts, so the next
                        // execute() finds it above 2 and gives the feed up.
                        sendFail(task, 2, Integer.MAX_VALUE, false);
                        return TASK_FAIL;
                    }
                }
            }
            return TASK_FAIL;

        }

        /**
         * Posts the feed asynchronously. On success the stored images are read first and the local
         * feed row is deleted next. The broadcast then maps the local id to the server feed_id,
         * create time and share data before the task is removed.
         */
        private int postTimeLineNew(final PublicTask task) {
            HttpListener listener = new HttpListener() {
                @Override
                public void onSuccess(Object... object) {
                    FeedAddResultBean response = (FeedAddResultBean) object[0];
                    ArrayList<FeedItemBean.Imgs> imgs = TimeLineDao.getInstance().getImageData(task.bean.id);
                    TimeLineDao.getInstance().deleteFeedById(task.bean.id);
                    Intent intent = new Intent();
                    intent.putExtra("local_feed_id", task.bean.id);
                    intent.putExtra("feed_id", response.feed_id);
                    intent.putExtra("create_time", response.create_time);
                    intent.putExtra("feed_image", imgs);
                    intent.putExtra("share_content", response.share_content);
                    intent.putExtra("share_url", response.share_url);
                    intent.setAction("com.evrovan.x1.feed.action.success");
                    LocalBroadcastManager.getInstance(AppContext.getContext()).sendBroadcast(intent);

                    TracLog.opAuto("feedpublish", "feedendpublishimage");
                    LogUtil.d(TAG, "发布Feed成功");
                    SingleTaskPublic.getInstance().delTask();

                }

                @Override
                public void onFailure(Object... object) {
                    TracLog.opAuto("feedpublish", "feedpublisherror");
                    // Runs in the callback while the worker is parked after TASK_WAIT, hence
                    // isOrder true.
                    sendFail(task, 2, task.bean.upload_num + 1, true);
                }
            };
            FeedsHttpManager.postTimeLineNew(task.bean, listener);
            return Task.TASK_WAIT;
        }

        private void sendFailBroadcast(PublicTask task) {
            Intent intent = new Intent();
            intent.putExtra("local_feed_id", task.bean.id);
            intent.setAction("com.evrovan.x1.feed.action.fail");
            LocalBroadcastManager.getInstance(AppContext.getContext()).sendBroadcast(intent);
        }

        /**
         * Stores the new status and attempt count in the bean and the database, then rotates the
         * head. The fail broadcast goes out only for status 0; every call in this class passes 2,
         * so these calls only record the attempt and rotate.
         */
        private void sendFail(PublicTask task, int sendStatus, int updateNum, boolean isOrder) {
            task.bean.send_status = sendStatus;
            task.bean.upload_num = updateNum;
            TimeLineDao.getInstance().updateFeedById(task.bean.id, sendStatus, updateNum);
            if (sendStatus == 0) {
                sendFailBroadcast(task);
            }
            SingleTaskPublic.getInstance().moveNext(isOrder);
        }

        @Override
        public void fail() {
        }

        @Override
        public void success() {
        }
    }

    /**
     * Publishes a video feed as a chain of passes. The first pass splits the local video into 1
     * MiB chunk files; later passes upload one chunk each in the order the server asks for, then
     * the cover image, then the feed post. Progress lives in uploadVideoIndex and hmVideoFiles on
     * this object. The saved video_url and the cover's send_status decide which step runs next.
     */
    public static class VideoTask implements Task {

        public FeedItemBean bean;
        /**
         * Index of the next chunk to send; -1 means the whole video is already on the server.
         */
        public int uploadVideoIndex = 0;
        /**
         * Opened by sectionUpload() and closed in its finally block.
         */
        private RandomAccessFile raf;
        /**
         * Chunk descriptors keyed by feed id, filled by sectionUpload() and read by uploadVideo().
         * As an instance field it starts empty for every new VideoTask, including tasks rebuilt
         * from the database.
         */
        private HashMap<Long, ArrayList<UploadVideoBean>> hmVideoFiles = new HashMap<Long, ArrayList<UploadVideoBean>>();
        public HttpListener listener;

        /**
         * 获取分段视频的路径
         */
        private String getCutVideoPath(VideoTask task) {
            // For feed id 42 this gives SAVEBASEPATH + "video/videocut/42/" on a "/" separator.
            return Constants.SAVEBASEPATH + "video" + File.separator + "videocut"
                    + File.separator + task.bean.id + File.separator;
        }

        @Override
        public int execute() {
            // Same give-up rule as PublicTask: past three counted failures, status 0 is saved, the
            // fail broadcast goes out and the task is removed.
            if (bean.upload_num > 2) {
                bean.send_status = 0;
                TimeLineDao.getInstance().updateFeedById(bean.id, 0, bean.upload_num);
                sendFailBroadcast(this);
                SingleTaskPublic.getInstance().delTask();
                return TASK_FAIL;
            }

            // A saved video_url on the first image means every chunk was already accepted, so
            // chunk uploading is skipped.
            if (bean.imgList != null && bean.imgList.size() > 0 && !Utils.isEmpty(bean.imgList.get(0).video_url)) {
                uploadVideoIndex = -1;
            }

            // Once the video is on the server, the cover is sent next if it is not yet marked 1.
            if (bean.imgList != null && bean.imgList.size() > 0 && !Utils.isEmpty(bean.imgList.get(0).video_url) && bean.imgList.get(0).send_status != 1) {
                return uploadVideoCover(this);
            } else if (hmVideoFiles.get(bean.getId()) == null || hmVideoFiles.get(bean.getId()).size() == 0) {
                // With no cached chunk list and no video_url yet, the video is split first; that
                // pass ends with TASK_EXECUTE and the next pass starts on chunk 0.
                if (bean.imgList != null && bean.imgList.size() > 0 && Utils.isEmpty(bean.imgList.get(0).video_url)) {
                    return sectionUpload(this, bean.getId(), bean.imgList.get(0).video_local);

                }
            }


            // Remaining chunks go first, then the cover, then the post. A new video thus runs
            // split, each chunk, cover and post, one pass each.
            if (uploadVideoIndex != -1) {
                return uploadVideo(this);
            } else if (bean.imgList != null && bean.imgList.size() > 0 && bean.imgList.get(0).send_status != 1) {
                return uploadVideoCover(this);
            } else {
                return postTimeLineNew(this);
            }


        }


        /**
         * Splits the file at localPath into 1 MiB chunk files under getCutVideoPath();
         * "/x/clip.mp4" becomes clip_0.mp4, clip_1.mp4 and so on. Their descriptors are cached
         * under id. It returns TASK_EXECUTE even after an I/O error; sendFail() has then already
         * counted the attempt and rotated the head, and nothing is cached.
         */
        private int sectionUpload(final VideoTask task, final long id, final String localPath) {

            try {
                ArrayList<UploadVideoBean> array = new ArrayList<UploadVideoBean>();
                final File file = new File(localPath);
                FileInputStream inputs;
                inputs = new FileInputStream(file);
                raf = new RandomAccessFile(file, "r");

                // For a regular file, a fresh FileInputStream reports the bytes left to read,
                // which here is the whole file length.
                int fileSize = inputs.available();
                // 计算数据可以被分成多少段

                int secIndex = fileSize / (1024 * 1024);

                // The chunk count rounds up. A 2,621,440-byte file (2.5 MiB) gives secIndex 2 with
                // a remainder, so 3 chunks, the last holding 524,288 bytes.
                int videoSection = fileSize % (1024 * 1024) == 0 ? secIndex
                        : secIndex + 1;
                for (int i = 0; i < videoSection; i++) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    int r = 0;
                    long l = 0;
                    byte[] buff = new byte[1024];
                    if (i == 0) {
                        // The first chunk is read from offset 0 without a seek. For a file of at
                        // least 1 MiB the loop runs 1024 times (l goes from 0 to 1,047,552 in
                        // steps of 1024) and ends with exactly 1,048,576 bytes, so the extra read
                        // below is skipped.
                        if (fileSize >= 1048576) {
                            while (l <= (1048576 - 1024)) {
                                r = raf.read(buff, 0, buff.length);
                                l += 1024L;
                                baos.write(buff, 0, r);
                            }
                            if (l < 1048576) {
                                r = raf.read(buff, 0, buff.length);
                                baos.write(buff, 0, r);
                            }
                        } else {
                            // For a file under 1 MiB, whole 1 KiB blocks are read while they fit,
                            // and one more read takes the tail. With 2,500 bytes, two loops read
                            // 2,048 bytes and the extra read returns the remaining 452.
                            while (l <= (fileSize - 1024)) {
                                r = raf.read(buff, 0, buff.length);
                                l += 1024L;
                                baos.write(buff, 0, r);
                            }
                            if (l < 1048576) {
                                r = raf.read(buff, 0, buff.length);
                                baos.write(buff, 0, r);
                            }

                        }

                    } else {
                        // 判断是否达到最后一段
                        boolean end = i >= videoSection - 1;
                        if (!end) {
                            // Middle chunks seek to i × 1 MiB and read 1024 blocks. The follow-up
                            // read then asks for 1,048,576 − l = 0 bytes, so every middle chunk is
                            // exactly 1 MiB.
                            raf.seek(i * 1024 * 1024);
                            while (l <= (1048576 - 1024)) {
                                r = raf.read(buff, 0, buff.length);
                                l += 1024L;
                                baos.write(buff, 0, r);
                            }
                            if (l <= 1048576) {
                                r = raf.read(buff, 0, (int) (1048576 - l));
                                baos.write(buff, 0, r);
                            }
                        } else {
                            // The last chunk reads from its offset to end of file and takes
                            // whatever remainder is left.
                            raf.seek(i * 1024 * 1024);
                            while ((r = raf.read(buff, 0, buff.length)) != -1) {
                                baos.write(buff, 0, r);
                            }
                        }
                    }
                    try {
                        baos.flush();
                        baos.close();
                        // inputs was only needed for the size; closing it again on later
                        // iterations has no effect.
                        inputs.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    UploadVideoBean bean = new UploadVideoBean();
                    InputStream input = new ByteArrayInputStream(
                            baos.toByteArray());
                    String name = localPath.substring(localPath.lastIndexOf("/") + 1, localPath.lastIndexOf("."));
                    Logu.e("cutVideoFile name ====" + name);
                    String folderPath = getCutVideoPath(task);
                    Files.mkdir(folderPath);
                    File cutVideoFile = new File(folderPath, name + "_" + i
                            + ".mp4");
                    // An old chunk file with the same name is replaced.
                    if (cutVideoFile.exists()) {
                        cutVideoFile.delete();
                    }
                    cutVideoFile.createNewFile();
                    FileOutputStream fos = new FileOutputStream(cutVideoFile);
                    try {
                        fos.write(baos.toByteArray());
                    } finally {
                        fos.close();
                    }
                    bean.file = cutVideoFile;
                    bean.blockIndex = i;
                    bean.blockNumber = videoSection;
                    // For a ByteArrayInputStream, available() is the full array length, so
                    // blockSize is the chunk's byte count.
                    bean.blockSize = input.available();
                    // add(i, …) appends, because chunks are created in index order.
                    array.add(i, bean);
                    try {
                        input.close();
                    } catch (Exception e) {
                    }
                }
                // The list is cached only after every chunk was written. An exception before this
                // point leaves the cache empty, so the next attempt splits the file again.
                hmVideoFiles.put(id, array);

            } catch (FileNotFoundException e) {
                sendFail(task, 2, task.bean.upload_num + 1, false);
                e.printStackTrace();

            } catch (IOException e) {

                sendFail(task, 2, task.bean.upload_num + 1, false);
                e.printStackTrace();
            } finally {
                if (raf != null) {
                    try {
                        raf.close();
                    } catch (IOException e) {
                    }
                }
            }
            return TASK_EXECUTE;
        }

        /**
         * Uploads the chunk at uploadVideoIndex synchronously, with its size, the chunk count, its
         * index, the feed id and the token. The server's next_index picks the next chunk: if it
         * answers 1, 2 and then -1 for a three-chunk video, three passes send chunks 0, 1 and 2.
         * The -1 answer must carry the video URL, which is saved with updateVideoUrlById() before
         * the chunk folder is deleted.
         */
        private int uploadVideo(VideoTask task) {
            try {
                for (FeedItemBean.Imgs imgs : task.bean.imgList) {
                    if (imgs.video_local != null && imgs.send_status != 1) {
                        if (new File(imgs.video_local).exists()) {

                            // Throws if no chunk list is cached or the index is out of range; the
                            // catch below turns that into a counted failure.
                            UploadVideoBean bean = hmVideoFiles.get(task.bean.getId()).get(task.uploadVideoIndex);
                            HashMap<String, String> entities = new HashMap<String, String>();
                            entities.put("size", String.valueOf(bean.blockSize));
                            entities.put("token", LocalVariable.getInstance().getToken());
                            entities.put("count", String.valueOf(bean.blockNumber));
                            entities.put("index", String.valueOf(bean.blockIndex));
                            entities.put("id", String.valueOf(task.bean.getId()));

                            Response<HttpData<VideoUploadResultBean>> response = HttpPresenter.getInstance().uploadVideo2Server(bean.file, entities);
                            if (response != null && response.isSuccessful()) {
                                HttpData<VideoUploadResultBean> httpResponse = response.body();
                                if (httpResponse != null && httpResponse.getCode() == 200) {
                                    VideoUploadResultBean videoUploadResultBean = httpResponse.getData();
                                    if (videoUploadResultBean != null) {
                                        // A next_index equal to the index just sent means no
                                        // progress, so it counts as a failed attempt.
                                        if (videoUploadResultBean.next_index == task.uploadVideoIndex) {
                                            sendFail(task, 2, task.bean.upload_num + 1, false);
                                            return TASK_FAIL;
                                        }
                                        task.uploadVideoIndex = videoUploadResultBean.next_index;
                                        if (task.uploadVideoIndex == -1) {
                                            if (Utils.isEmpty(videoUploadResultBean.url)) {
                                                // Finishing without a URL resets to chunk 0, so a
                                                // later attempt resends the whole video from the
                                                // cached chunks.
                                                task.uploadVideoIndex = 0;
                                                TracLog.opAuto("feedpublish", "feeduploadvideoerror");
                                                sendFail(task, 2, task.bean.upload_num + 1, false);
                                                return TASK_FAIL;
                                            }
                                            imgs.video_url = videoUploadResultBean.url;
                                            TimeLineDao.getInstance().updateVideoUrlById(imgs);
                                            String cutPath = getCutVideoPath(task);
                                            Files.deleteDirectory(cutPath);
                                        }
                                        return TASK_EXECUTE;
                                    }
                                }
                            }
                            TracLog.opAuto("feedpublish", "feeduploadvideoerror");
                            sendFail(task, 2, task.bean.upload_num + 1, false);
                            return TASK_FAIL;

                        } else {
                            TracLog.opAuto("feedpublish", "feeduploadvideoerror");
                            // A missing source video is given up on the next run through
                            // Integer.MAX_VALUE, as with pictures.
                            sendFail(task, 2, Integer.MAX_VALUE, false);
                            return TASK_FAIL;
                        }

                    }
                }
            } catch (Exception e) {
                TracLog.opAuto("feedpublish", "feeduploadvideoerror");
                sendFail(task, 2, task.bean.upload_num + 1, false);
                return TASK_FAIL;
            }
            return TASK_FAIL;

        }

        /**
         * Uploads the first pending image that has a localPath and saves its URLs. Failures follow
         * the same rules as in PublicTask.uploadPicList().
         */
        private int uploadVideoCover(VideoTask task) {
            for (FeedItemBean.Imgs imgs : task.bean.imgList) {
                if (imgs.localPath != null && imgs.send_status != 1) {
                    if (new File(imgs.localPath).exists()) {
                        FeedItemBean.Photos response = HttpManager.uploadPicToServer(imgs, imgs.localPath, URLs.TIMELINE_UPLOAD_PIC);
                        if (response != null) {
                            imgs.photos.small = response.small;
                            imgs.photos.large = response.large;
                            imgs.photos.tiny = response.tiny;
                            imgs.photos.original = response.original;
                            imgs.send_status = 1;
                            TimeLineDao.getInstance().updatePicsById(imgs);
                            return TASK_EXECUTE;
                        } else {
                            TracLog.opAuto("feedpublish", "feeduploadimageerror");
                            sendFail(task, 2, task.bean.upload_num + 1, false);
                            return TASK_FAIL;
                        }
                    } else {
                        TracLog.opAuto("feedpublish", "feeduploadimageerror");
                        sendFail(task, 2, Integer.MAX_VALUE, false);
                        return TASK_FAIL;
                    }
                }
            }
            return TASK_FAIL;
        }

        /**
         * Same asynchronous post, success broadcast and removal as PublicTask.postTimeLineNew(),
         * with the video-file rename between the row deletion and the broadcast.
         */
        private int postTimeLineNew(final VideoTask task) {
            HttpListener listener = new HttpListener() {
                @Override
                public void onSuccess(Object... object) {
                    FeedAddResultBean response = (FeedAddResultBean) object[0];
                    ArrayList<FeedItemBean.Imgs> imgs = TimeLineDao.getInstance().getImageData(task.bean.id);
                    TimeLineDao.getInstance().deleteFeedById(task.bean.id);
                    //feed发布成功后将视频文件重命名
                    for (FeedItemBean.Imgs img : imgs) {
                        String oldPath = img.video_local;
                        String newPath = Files.renameFile(oldPath, response.feed_id + "");
                        // An empty result from Files.renameFile() keeps the old path, and that
                        // path is what the broadcast carries.
                        if (!Utils.isEmpty(newPath)) {
                            img.video_local = newPath;
                        } else {
                            img.video_local = oldPath;
                        }

                    }
                    Intent intent = new Intent();
                    intent.putExtra("local_feed_id", task.bean.id);
                    intent.putExtra("feed_id", response.feed_id);
                    intent.putExtra("create_time", response.create_time);
                    intent.putExtra("feed_image", imgs);
                    intent.putExtra("share_content", response.share_content);
                    intent.putExtra("share_url", response.share_url);
                    intent.setAction("com.evrovan.x1.feed.action.success");
                    LocalBroadcastManager.getInstance(AppContext.getContext()).sendBroadcast(intent);
                    TracLog.opAuto("feedpublish", "feedendpublishvideo");
                    LogUtil.d(TAG, "发布Feed成功");
                    SingleTaskPublic.getInstance().delTask();

                }

                @Override
                public void onFailure(Object... object) {
                    TracLog.opAuto("feedpublish", "feedpublisherror");
                    sendFail(task, 2, task.bean.upload_num + 1, true);
                }
            };
            FeedsHttpManager.postTimeLineNew(task.bean, listener);
            return Task.TASK_WAIT;

        }

        private void sendFailBroadcast(VideoTask task) {
            Intent intent = new Intent();
            intent.putExtra("local_feed_id", task.bean.id);
            intent.setAction("com.evrovan.x1.feed.action.fail");
            LocalBroadcastManager.getInstance(AppContext.getContext()).sendBroadcast(intent);
        }

        private void sendFail(VideoTask task, int sendStatus, int updateNum, boolean isOrder) {
            task.bean.send_status = sendStatus;
            task.bean.upload_num = updateNum;
            TimeLineDao.getInstance().updateFeedById(task.bean.id, sendStatus, updateNum);
            if (sendStatus == 0) {
                sendFailBroadcast(task);
            }
            SingleTaskPublic.getInstance().moveNext(isOrder);
        }

        @Override
        public void fail() {
        }

        @Override
        public void success() {
        }

    }

    /**
     * Sends one pending like asynchronously. Attempts are counted only in memory, so a task
     * rebuilt from the database starts again at 0.
     */
    public static class LikeTask implements Task {
        public long like_id;
        public long feedId;
        public long user_id;
        private int upload_num;

        @Override
        public int execute() {
            return like();
        }

        private int like() {
            if (upload_num > 2) {
                SingleTaskPublic.getInstance().delTask();
                return TASK_FAIL;
            }
            // Any id equal to 0 drops the task at once without touching the saved like row.
            if (feedId == 0 || user_id == 0 || like_id == 0) {
                SingleTaskPublic.getInstance().delTask();
                return TASK_FAIL;
            }
            FeedsHttpManager.likeFeeds(feedId, user_id, new HttpListener() {
                @Override
                public void onSuccess(Object... object) {
                    TimelineLikeBean response = (TimelineLikeBean) object[0];
                    if (response != null) {
                        // Code 200 broadcasts the like count, the liked flag and the liker list,
                        // copying head and user_id per entry. It then deletes the saved like row
                        // and removes the task.
                        if (response.code == 200) {
                            ArrayList<FeedItemBean.Likes> likedList = new ArrayList<FeedItemBean.Likes>();
                            if (response.likes != null) {
                                for (TimelineLikeBean.LikeBean like : response.likes) {
                                    FeedItemBean.Likes lk = new FeedItemBean.Likes();
                                    lk.head = like.head;
                                    lk.user_id = like.user_id;
                                    likedList.add(lk);
                                }
                            }
                            Intent you = new Intent();
                            you.putExtra("feed_id", feedId);
                            you.putExtra("like_count", response.like_count);
                            you.putExtra("liked", response.liked);
                            you.putExtra("likes", likedList);
                            you.setAction("com.evrovan.x1.feed.like.action.success");
                            LocalBroadcastManager.getInstance(AppContext.getContext()).sendBroadcast(you);
                            TimeLineDao.getInstance().delLikeById(like_id);
                            SingleTaskPublic.getInstance().delTask();
                            LogUtil.d(TAG, "喜欢成功");
                        } else if (response.code == 300001) {
                            // Code 300001 is treated as final: the task and the saved row are
                            // dropped without a broadcast.
                            SingleTaskPublic.getInstance().delTask();
                            TimeLineDao.getInstance().delLikeById(like_id);
                            LogUtil.d(TAG, "喜欢，新鲜事不存在");
                        } else {
                            // Any other code, a null response or a failure counts an attempt and
                            // rotates the head, waking the worker that is waiting after TASK_WAIT.
                            upload_num++;
                            SingleTaskPublic.getInstance().moveNext(true);
                        }
                    } else {
                        upload_num++;
                        SingleTaskPublic.getInstance().moveNext(true);
                    }
                }

                @Override
                public void onFailure(Object... object) {
                    upload_num++;
                    SingleTaskPublic.getInstance().moveNext(true);
                }
            });
            return Task.TASK_WAIT;

        }

        @Override
        public void fail() {
        }

        @Override
        public void success() {
        }
    }

    /**
     * Sends one pending comment or reply asynchronously. A replyId of -1 is what
     * readTaskFromDatabase() stores when there is no reply target, and it passes the check below.
     */
    public static class CommentTask implements Task {
        public long feedId;
        public long sendId;
        public long replyId;
        public String text;
        public long commentId;
        private int upload_num;

        @Override
        public int execute() {
            if (upload_num > 2) {
                SingleTaskPublic.getInstance().delTask();
                return TASK_FAIL;
            }
            if (feedId == 0 || sendId == 0 || replyId == 0 || TextUtils.isEmpty(text)) {
                SingleTaskPublic.getInstance().delTask();
                return TASK_FAIL;
            }
            FeedsHttpManager.replyFeedItem(feedId, sendId, replyId, text, new HttpListener() {
                @Override
                public void onSuccess(Object... object) {
                    CommentListBean response = (CommentListBean) object[0];
                    // Success is judged by a non-null comments list. The list is broadcast for the
                    // feed, then the saved comment row is deleted and the task removed.
                    if (response.comments != null) {
                        Intent intent = new Intent();
                        intent.putExtra("feed_id", feedId);
                        intent.putExtra("comments", (Serializable) response.comments);
                        intent.setAction("com.evrovan.x1.feed.comment.action.success");
                        LocalBroadcastManager.getInstance(AppContext.getContext()).sendBroadcast(intent);
                        TimeLineDao.getInstance().delCommentById(commentId);
                        SingleTaskPublic.getInstance().delTask();
                        LogUtil.d(TAG, "评论成功");
                    } else {
                        upload_num++;
                        SingleTaskPublic.getInstance().moveNext(true);
                    }
                }

                @Override
                public void onFailure(Object... object) {
                    // Failures arrive as a Throwable in object[0]. An ApiException with code
                    // 300001 drops the task and the saved row; anything else counts an attempt and
                    // retries later.
                    Throwable throwable = (Throwable) object[0];
                    if (throwable instanceof ApiException && ((ApiException) throwable).getCode() == 300001) {
                        SingleTaskPublic.getInstance().delTask();
                        TimeLineDao.getInstance().delCommentById(commentId);
                        LogUtil.d(TAG, "评论，新鲜事不存在");
                    } else {
                        upload_num++;
                        SingleTaskPublic.getInstance().moveNext(true);
                    }
                }
            });
            return Task.TASK_WAIT;
        }

        @Override
        public void fail() {
        }

        @Override
        public void success() {
        }
    }

    /**
     * Deletes one comment on the server, with the same retry count and zero-id check as the other
     * small tasks.
     */
    public static class DelCommentTask implements Task {
        public long commentId;
        public long feedId;
        private int upload_num;

        @Override
        public int execute() {
            if (upload_num > 2) {
                SingleTaskPublic.getInstance().delTask();
                return TASK_FAIL;
            }
            if (feedId == 0 || commentId == 0) {
                SingleTaskPublic.getInstance().delTask();
                return TASK_FAIL;
            }
            FeedsHttpManager.delFeedComment(feedId, commentId, new HttpListener() {
                @Override
                public void onSuccess(Object... object) {
                    HttpData response = (HttpData) object[0];
                    // Code 200 removes the saved deletion row, broadcasts the feed and comment ids
                    // and drops the task. Code 200001 drops the task and the row without a
                    // broadcast, and other codes retry.
                    if (response.getCode() == 200) {
                        TimeLineDao.getInstance().delDelCommentById(commentId);
                        Intent intent = new Intent();
                        intent.putExtra("feed_id", feedId);
                        intent.putExtra("comment_id", commentId);
                        intent.setAction("com.evrovan.x1.feed.comment.delete.action.success");
                        LocalBroadcastManager.getInstance(AppContext.getContext()).sendBroadcast(intent);
                        SingleTaskPublic.getInstance().delTask();
                        LogUtil.d(TAG, "删除评论成功");
                    } else if (response.getCode() == 200001) {
                        SingleTaskPublic.getInstance().delTask();
                        TimeLineDao.getInstance().delDelCommentById(commentId);
                        LogUtil.d(TAG, "删除评论，评论不存在");
                    } else {
                        upload_num++;
                        SingleTaskPublic.getInstance().moveNext(true);
                    }
                }

                @Override
                public void onFailure(Object... object) {
                    upload_num++;
                    SingleTaskPublic.getInstance().moveNext(true);
                }
            });
            return Task.TASK_WAIT;
        }

        @Override
        public void fail() {
        }

        @Override
        public void success() {
        }
    }

    /**
     * Deletes one feed on the server, with the same counting and zero-id rules.
     */
    public static class DelFeedTask implements Task {

        public long feedId;
        private int upload_num;

        @Override
        public int execute() {
            if (upload_num > 2) {
                SingleTaskPublic.getInstance().delTask();
                return TASK_FAIL;
            }
            if (feedId == 0) {
                SingleTaskPublic.getInstance().delTask();
                return TASK_FAIL;
            }
            FeedsHttpManager.delTimeLineItem(feedId, new HttpListener() {
                @Override
                public void onSuccess(Object... object) {
                    HttpData response = (HttpData) object[0];
                    // Code 200 removes the saved deletion row, broadcasts the feed id and drops
                    // the task. Code 300001 drops task and row without a broadcast, and any other
                    // outcome retries.
                    if (response.getCode() == 200) {
                        TimeLineDao.getInstance().delDelFeedById(feedId);
                        Intent intent = new Intent();
                        intent.putExtra("feed_id", feedId);
                        intent.setAction("com.evrovan.x1.feed.delete.action.success");
                        LocalBroadcastManager.getInstance(AppContext.getContext()).sendBroadcast(intent);
                        SingleTaskPublic.getInstance().delTask();
                        LogUtil.d(TAG, "删除Feed成功");
                    } else if (response.getCode() == 300001) {
                        SingleTaskPublic.getInstance().delTask();
                        TimeLineDao.getInstance().delDelFeedById(feedId);
                        LogUtil.d(TAG, "删除Feed，新鲜事不存在");
                    } else {
                        upload_num++;
                        SingleTaskPublic.getInstance().moveNext(true);
                    }
                }

                @Override
                public void onFailure(Object... object) {
                    upload_num++;
                    SingleTaskPublic.getInstance().moveNext(true);
                }
            });

            return TASK_WAIT;
        }

        @Override
        public void fail() {
        }

        @Override
        public void success() {
        }
    }

    /**
     * One chunk file made by sectionUpload(). uploadVideo() sends blockIndex, blockNumber and
     * blockSize as the index, count and size fields.
     */
    static class UploadVideoBean {
        File file;
        InputStream inputs;
        int blockIndex = 0;
        // 代表总共分的段数
        int blockNumber = 1;
        // 表示每段的大小
        long blockSize = 1024 * 1024;
    }

    /**
     * Uploads a recorded story-training text as numbered PCM pieces taken from audioRecordManager,
     * one piece per pass, and then sends the whole recording as one WAV file. nextIndex is the
     * piece the server wants next, and becomes -1 once the server has them all. tempIndex and
     * endSequence are public fields that decide which branch execute() takes.
     */
    public static class StoryTextSequenceTask implements Task {

        public PcmAudioRecordManager audioRecordManager;
        public TrainingText trainingText;
        public TrainingItem currentTrain;
        public int nextIndex = 1;
        public int tempIndex = 0;
        public boolean endSequence = false;
        public HttpListener listener;

        @Override
        public int execute() {
            // A piece is sent when tempIndex equals nextIndex. op is 1 for index 0 or 1 and 2
            // above that; for example, tempIndex 3 gives op 2 and is then lowered to 2. Until
            // tempIndex meets the new nextIndex or endSequence is set, execute() falls through to
            // TASK_FAIL without releasing the head, so the worker keeps calling it.
            if (nextIndex == tempIndex && !endSequence) {
                //开始上传sequence
                File inputStream = audioRecordManager.getInputStream(tempIndex);
                if (inputStream != null) {
                    int op = tempIndex > 1 ? 2 : 1;
                    LogUtil.e(TAG, "tempindex======" + tempIndex + ",op==============" + op);
                    tempIndex--;
                    return uploadTrainingTextSequence(op);
                }
            } else if (endSequence) {
                // With endSequence set, the piece is sent with op 3 and the flag is cleared. The
                // presence check uses tempIndex's file, while the upload itself reads nextIndex's
                // file.
                File inputStream = audioRecordManager.getInputStream(tempIndex);
                if (inputStream != null) {
                    endSequence = false;
                    return uploadTrainingTextSequence(3);
                }
            } else if (nextIndex == -1) {
                // After the server reports -1, the next pass sends the full recording once;
                // nextIndex is set to 0 first, so this branch is not taken again.
                nextIndex = 0;
                //上传全部录音
                return postAllText(this);
            }
            // Reached when nothing is ready. The head stays in place, so the worker runs this task
            // again on its next pass.
            return TASK_FAIL;
        }

        /**
         * Sends the piece at nextIndex synchronously, with the training and text ids, token, op,
         * sequenceId and index. On a 200 with data, the server's next_index becomes nextIndex and
         * TASK_EXECUTE repeats the task. Every other outcome removes the task and returns
         * TASK_FAIL, without retry. A missing file or an exception removes it silently; the other
         * outcomes broadcast a sequence failure first.
         */
        private int uploadTrainingTextSequence(int op) {
            try {
                File pcmVoiceFile = audioRecordManager.getInputStream(nextIndex);
                if (pcmVoiceFile != null) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("training_id", "" + trainingText.getTraining_id());
                    map.put("text_id", String.valueOf(currentTrain.getText_id()));
                    map.put("token", LocalVariable.getInstance().getToken());
                    map.put("op", op + "");
                    map.put("sequence_id", "" + audioRecordManager.sequenceId);
                    map.put("device_type", "app");
                    map.put("index", "" + nextIndex);
                    Response<HttpData<TrainingTest>> response = HttpPresenter.getInstance().storyTrainingSentenceTest(pcmVoiceFile, map);
                    if (response != null && response.isSuccessful()) {
                        HttpData<TrainingTest> httpData = response.body();
                        if (httpData != null && httpData.getCode() == 200) {
                            TrainingTest uploadResult = httpData.getData();
                            if (uploadResult != null) {
                                nextIndex = uploadResult.getNext_index();
                                if (nextIndex == -1) {
                                    LogUtil.e(TAG, "uploadTrainingTextSequence[]--uploadResult===" + uploadResult.toString() + ", mapsize===" + audioRecordManager.getSequenceSize());
                                    // The folder holding the uploaded piece is deleted once the
                                    // server needs no more pieces. A final result whose success is
                                    // not 1 is then broadcast as a text failure and ends the task.
                                    String rootPath = pcmVoiceFile.getParentFile().getAbsolutePath();
                                    FileUtils.deleteDirectory(rootPath);
                                    if (uploadResult.getSuccess() != 1) {
                                        Intent intent = new Intent();
                                        intent.putExtra("TrainingTest", uploadResult);
                                        intent.setAction("com.evrovan.x1.tcp.action.story_magic.text.fail");
                                        LocalBroadcastManager.getInstance(AppContext.getContext()).sendBroadcast(intent);
                                        getInstance().delTask();
                                        return TASK_FAIL;
                                    }
                                }
                                return TASK_EXECUTE;
                            }
                            Intent intent = new Intent();
                            if (StringUtils.isNotBlank(httpData.getMessage())) {
                                intent.putExtra("message", httpData.getMessage());
                            }
                            intent.setAction("com.evrovan.x1.tcp.action.story_magic.sequence.fail");
                            LocalBroadcastManager.getInstance(AppContext.getContext()).sendBroadcast(intent);
                            getInstance().delTask();
                            return TASK_FAIL;
                        }

                        Intent intent = new Intent();
                        if (httpData != null && StringUtils.isNotBlank(httpData.getMessage())) {
                            intent.putExtra("message", httpData.getMessage());
                        }
                        intent.setAction("com.evrovan.x1.tcp.action.story_magic.sequence.fail");
                        LocalBroadcastManager.getInstance(AppContext.getContext()).sendBroadcast(intent);
                        getInstance().delTask();
                        return TASK_FAIL;
                    } else {
                        LogUtil.e(TAG, "not successful");
                        Intent intent = new Intent();
                        intent.setAction("com.evrovan.x1.tcp.action.story_magic.sequence.fail");
                        LocalBroadcastManager.getInstance(AppContext.getContext()).sendBroadcast(intent);
                        getInstance().delTask();
                        return TASK_FAIL;
                    }
                } else {
                    getInstance().delTask();
                    return TASK_FAIL;
                }
            } catch (Exception e) {
                getInstance().delTask();
                return TASK_FAIL;
            }
        }


        /**
         * Builds a WAV file through audioRecordManager.pcmTowav() and uploads it asynchronously,
         * returning TASK_WAIT. Every reply removes the task: code 200 sends the success broadcast,
         * and other codes send a sequence failure with the server's message. onError removes the
         * task without a broadcast.
         */
        private int postAllText(final StoryTextSequenceTask task) {
            LogUtil.e(TAG, "postAllText[]-----------sequecnemaps.size====" + audioRecordManager.getSequenceSize() + ", tempindex====" + tempIndex);
            File wavFile = audioRecordManager.pcmTowav("voicechangetest.wav");
            LocalVariable local = LocalVariable.getInstance();
            HashMap<String, String> map = new HashMap<>();
            map.put("training_id", "" + trainingText.getTraining_id());
            map.put("text_id", String.valueOf(currentTrain.getText_id()));
            map.put("token", local.getToken());
            HttpPresenter.getInstance().storyTrainingItemTest(wavFile, map, new SubscriberListener<HttpData>() {
                @Override
                public void onNext(HttpData httpData) {
                    super.onNext(httpData);
                    Intent intent = new Intent();
                    if (httpData.getCode() == 200) {
                        intent.setAction("com.evrovan.x1.tcp.action.story_magic");
                        LocalBroadcastManager.getInstance(AppContext.getContext()).sendBroadcast(intent);
                        LogUtil.d(TAG, "录音上传成功");
                        getInstance().delTask();
                    } else {
                        if (StringUtils.isNotBlank(httpData.getMessage())) {
                            intent.putExtra("message", httpData.getMessage());
                        }
                        intent.setAction("com.evrovan.x1.tcp.action.story_magic.sequence.fail");
                        LocalBroadcastManager.getInstance(AppContext.getContext()).sendBroadcast(intent);
                        getInstance().delTask();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    getInstance().delTask();
                }
            });
            return TASK_WAIT;
        }

        private void sendFail(StoryTextSequenceTask task, boolean isOrder) {
            SingleTaskPublic.getInstance().moveNext(isOrder);
        }


        @Override
        public void fail() {

        }

        @Override
        public void success() {

        }
    }
}
