/*
 * Collects local log files, zips them and uploads the archive when the server asks for it.
 * tryQueryUploadLogs requires a token and limits status queries to one per three minutes. The
 * server's LogPattern level picks which sources to copy into the ZipPath staging folder: app logs,
 * Tencent SDK logs for a date, jvideocall logs, or all of these. The collection runs on a
 * background task, and the folder is zipped and posted. The server is then told "1" or "0" with
 * the same level, and the staging files are removed. A separate share path builds archives in
 * SharePath that the caller deletes with deleteShareLogData.
 */
package com.evrovan.upd.x1.videocall.repository;

import android.os.Environment;

import com.evrovan.tm.commonlib.log.client.LogServiceManager;
import com.evrovan.tm.commonlib.log.service.log.utils.Utils;
import com.evrovan.upd.x1.app.AppContext;
import com.evrovan.upd.x1.http.Converter.HttpPresenter;
import com.evrovan.upd.x1.http.utils.subscribers.SubscriberListener;
import com.evrovan.upd.x1.manager.TaskManager;
import com.evrovan.upd.x1.utils.Files;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.StringUtils;
import com.evrovan.upd.x1.videocall.bean.LogPattern;
import com.evrovan.upd.x1.videocall.utils.FileUtils;
import com.evrovan.upd.x1.videocall.utils.ZipUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 日志上传
 */
public class LogUploadRepository {
    public static final String TAG = "LogUploadRepository";
    /**
     * Staging folder for server uploads; everything copied here is zipped as one archive and
     * deleted once the upload completes.
     */
    public static final String ZipPath = AppContext.getInstance().getDirFile().getAbsolutePath() + File.separator + "Teemo" + File.separator + "Uploads";
    /**
     * SD-card logs go into this subfolder so that they don't collide by name with files from the
     * inner log directories.
     */
    public static final String SDZipPath = ZipPath + "/sdlog";
    /**
     * Staging folder for user-shared logs, kept apart from ZipPath so that sharing and server
     * uploads don't overwrite each other.
     */
    public static final String SharePath = AppContext.getInstance().getDirFile().getAbsolutePath() + File.separator + "Teemo" + File.separator + "Share";
    public static final String ShareSDLogPath = SharePath + "/sdlog";
    public static final String SDLogFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Teemo" + File.separator + "log";
    public static final String LOGFILE_INNER = AppContext.getInstance().getDirFile().getAbsolutePath() + File.separator + "Teemo" + File.separator + "log";
    public static final String LOGFILE_EXTERNAL = LogServiceManager.LOG_FILE_DEFAULT + File.separator + "log";
    /**
     * 180000 ms is three minutes between server log queries.
     */
    public static final long LogQueryInterval = 180000L;
    /**
     * Tencent SDK log directory, built from this app's package path under the app directory; it is
     * searched for a given date.
     */
    public static final String videoSDKLogPath = AppContext.getInstance().getDirFile().getAbsolutePath() + File.separator + "Tencent" + "/imsdklogs" + "/com/evrovan/upd/x1";
    public static final String jvideoSDKLogPath = AppContext.getInstance().getDirFile().getAbsolutePath() + File.separator + "Teemo" + File.separator + "jvideocall" + File.separator;
    public static LogUploadRepository instance = null;

    /**
     * Time of the last query; 0 makes the first shouldQuery check pass.
     */
    public long mLastQueryStamp = 0;

    /**
     * 日志级别
     */
    public enum LOGLEVEL {
        LOG_SELF(1),
        LOG_VIDEOCALL(2),
        LOG_WHOLE(3);
        private int value;

        LOGLEVEL(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }

    /**
     * Lazily creates the shared instance on first call; the constructor does no work.
     */
    public static LogUploadRepository getInstance() {
        if (instance == null) {
            synchronized (LogUploadRepository.class) {
                instance = new LogUploadRepository();
            }
        }
        return instance;
    }

    private LogUploadRepository() {
    }

    public void tryQueryUploadLogs() {
        // Without a login token nothing is queried, and the throttle timestamp is left unchanged.
        String token = LocalVariable.getInstance().getToken();
        if (StringUtils.isEmpty(token)) {
            LogUtil.d(TAG, "tryQueryUploadLogs token == null");
            return;
        }
        if (shouldQuery()) {
            queryUploadLogs();
        } else {
            LogUtil.d(TAG,"shouldQuery = false ,do not query queryUploadLogs()");
        }
    }

    /**
     * 查询是否有自身日志或视频通信日志上传请求
     */
    public void queryUploadLogs() {
        // The timestamp is set before the request is sent, so a failed or empty query still holds
        // off the next attempt for the full interval.
        mLastQueryStamp = System.currentTimeMillis();
        LogUtil.d(TAG, "queryUploadLogs was called!");
        HashMap map = new HashMap();
        map.put("token", LocalVariable.getInstance().getToken());
        map.put("user_id", "" + LocalVariable.getInstance().getLocalUserId());
        HttpPresenter.getInstance().logStatusQuery(map, new SubscriberListener<LogPattern>() {
            @Override
            public void onNext(LogPattern logPattern) {
                super.onNext(logPattern);
                // A null pattern means the server wants no upload; a non-null one passes its own
                // level as the upload level reported back later.
                if (logPattern != null) {
                    LogUtil.d(TAG, "queryUploadLogs logPattern to upload:" + logPattern.toString());
                    processLogFiles(logPattern, logPattern.level);
                } else {
                    LogUtil.d(TAG, "queryUploadLogs no logPattern to upload");
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        });
    }

    /**
     * The branch below uses logPattern.level while the upload and status report use the level
     * argument; queryUploadLogs passes the same value for both.
     */
    public void processLogFiles(final LogPattern logPattern, final int level) {
        // 收集、压缩和上传在后台线程执行
        TaskManager.addBgTask(new Runnable() {
            @Override
            public void run() {
                String selectedDate = logPattern.date;
                //创建目录,删除上一次生成的压缩包
                FileUtils.createFolder(ZipPath);
                // Removes the archive left by an earlier run at the staging path plus ".zip"
                // before new files are staged.
                File zipfile = new File(ZipPath + ".zip");
                if (zipfile.exists()) {
                    boolean delete = FileUtils.deleteFile(zipfile.getAbsolutePath());
                    LogUtil.d(TAG + "_Video_Call", zipfile.getName() + "file.exists delete file:" + delete);
                }

                // A level outside 1 to 3 copies nothing, but the staging folder is still zipped
                // and uploaded.
                if (logPattern.level == LOGLEVEL.LOG_SELF.getValue()) {//仅上传自己和日志组共同之日志
                    makeUpSelfLog();
                } else if (logPattern.level == LOGLEVEL.LOG_VIDEOCALL.getValue()) {//上传视频通话日志
                    makeUpVideoCallLog(selectedDate);
                    makeUpJVideoCallLog();
                } else if (logPattern.level == LOGLEVEL.LOG_WHOLE.getValue()) {//上传自己日志和视频通话日志
                    makeUpSelfLog();
                    makeUpVideoCallLog(selectedDate);
                    makeUpJVideoCallLog();
                }

                File zipFile = ZipUtils.zip(ZipPath);
                LogUtil.d(TAG + "_Video_Call", "zipFile finish:" + zipFile.getName());
                // Runs on the background task, after every copy has finished, so the archive is
                // complete when the upload starts.
                uploadFilePath(zipFile, level);
            }
        });
    }

    /**
     * 收集需要分享的日志并压缩
     */
    public File makeUpSharedLog(String path) {
        LogUtil.e("makeUpSharedLog path=" + path);
        File dirpath = new File(path);
        // Returns null when the source directory does not exist; otherwise the source's direct
        // entries are copied into SharePath and that folder is zipped.
        if (!dirpath.exists()) {
            return null;
        }
        // Only top-level entries are listed; nested files are not searched one by one as they are
        // in getLogFiles.
        File[] paths = dirpath.listFiles();

        File file = new File(SharePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        for (int i = 0; i < paths.length; i++) {
            File mfiledir = paths[i];
            String fileName = mfiledir.getAbsolutePath();
            String path1 = mfiledir.getName();
            String toLocalPath = SharePath + File.separator +  path1;
            LogUtil.d(TAG + "_Video_Call", "makeUpSharedLog:" + path1);
            FileUtils.copyFile(fileName, toLocalPath);
        }

        return ZipUtils.zip(SharePath);
    }

    /**
     * Searches each path with the log library's searchFile and merges all matches into one list,
     * in path order.
     */
    public static ArrayList<File> getLogFiles(String[] absolutePaths) {
        ArrayList<File> allList = new ArrayList<>();
        for (String absolutePath : absolutePaths) {
            File absoFile = new File(absolutePath);
            Utils.searchFile(absoFile, allList, null);
        }
        return allList;
    }

    /**
     * 收集自己及日志组共同需要上传的日志
     */
    public String makeUpLog(String[] needLogDirPaths) {
        // Creates both share folders before copying, so the SD subfolder exists even if no SD
        // files are found.
        FileUtils.createFolder(SharePath);
        FileUtils.createFolder(ShareSDLogPath);
        for (int i = 0; i < needLogDirPaths.length; i++) {
            // A directory is treated as SD-card logs only when its string equals SDLogFilePath
            // exactly; trailing separators or other spellings go to the main folder.
            if (SDLogFilePath.equals(needLogDirPaths[i])) {
                makeUpLog(needLogDirPaths[i], true);
            } else {
                makeUpLog(needLogDirPaths[i], false);
            }
        }
        return SharePath;
    }

    public void makeUpLog(String path, boolean isSdCard) {
        ArrayList<File> allList = getLogFiles(new String[]{path});
        for (int i = 0; i < allList.size(); i++) {
            File mfiledir = allList.get(i);
            String filePathname = mfiledir.getAbsolutePath();
            String filename = mfiledir.getName();
            LogUtil.d(TAG + "_Video_Call", "makeUpSelfLog:" + filePathname);
            // Files are flattened by name into one folder, so two sources with the same file name
            // target the same destination path.
            FileUtils.copyFile(filePathname, isSdCard ? ShareSDLogPath + File.separator + filename : SharePath + File.separator + filename);
        }
    }

    /**
     * 收集自己及日志组共同需要上传的日志
     */
    public void makeUpSelfLog() {
        // Three sources are collected: the log library's zip folder, the inner app log folder and
        // the log library's default log folder.
        String[] needLogDirPath = new String[]{LogServiceManager.LOG_ZIP_FILE_DIR, LOGFILE_INNER, LOGFILE_EXTERNAL};
        FileUtils.createFolder(ZipPath);
        FileUtils.createFolder(SDZipPath);
        for (int i = 0; i < needLogDirPath.length; i++) {
            // Same exact-match rule as makeUpLog, but the files are routed into ZipPath and
            // SDZipPath for server upload.
            if (SDLogFilePath.equals(needLogDirPath[i])) {
                makeUpSelfLog(needLogDirPath[i], true);
            } else {
                makeUpSelfLog(needLogDirPath[i], false);
            }
        }
    }

    public void makeUpSelfLog(String path, boolean isSdCard) {
        ArrayList<File> allList = getLogFiles(new String[]{path});
        for (int i = 0; i < allList.size(); i++) {
            File mfiledir = allList.get(i);
            String filePathname = mfiledir.getAbsolutePath();
            String filename = mfiledir.getName();
            LogUtil.d(TAG + "_Video_Call", "makeUpSelfLog:" + filename);
            FileUtils.copyFile(filePathname, isSdCard ? SDZipPath + File.separator + filename : ZipPath + File.separator + filename);
        }
    }

    /**
     * 收集视频通话SDK日志
     */
    public void makeUpVideoCallLog(String selectedDate) {
        // Only files that Files.getTencentSDKLog picks for the selected date are copied, straight
        // into ZipPath without a subfolder.
        List<File> allList = Files.getTencentSDKLog(videoSDKLogPath, selectedDate);
        for (int i = 0; i < allList.size(); i++) {
            File mfiledir = allList.get(i);
            String filePathname = mfiledir.getAbsolutePath();
            String filename = mfiledir.getName();
            LogUtil.d(TAG + "_Video_Call", "makeUpVideoCallLog:" + filename);
            FileUtils.copyFile(filePathname, ZipPath + File.separator + filename);
        }
    }

    /**
     * 收集jvideocall原生日志
     */
    public void makeUpJVideoCallLog() {
        // Reads the "log" folder under the jvideocall directory and copies its direct entries into
        // a jvideocall subfolder of ZipPath.
        File dirpath = new File(jvideoSDKLogPath + "log");
        File[] paths = dirpath.listFiles();
        String filename = ZipPath + File.separator + "jvideocall";
        File file = new File(filename);
        // The target subfolder is created before the source check, so it appears in the archive
        // even when there are no jvideocall logs.
        if (!file.exists()) {
            file.mkdirs();
        }
        // listFiles returns null when the source folder is missing or cannot be read, so nothing
        // is copied in that case.
        if (paths == null) {
            return;
        }
        for (int i = 0; i < paths.length; i++) {
            File mfiledir = paths[i];
            String fileName = mfiledir.getAbsolutePath();
            String path1 = mfiledir.getName();
            String toLocalPath = filename + File.separator +  path1;
            LogUtil.d(TAG + "_Video_Call", "makeUpJVideoCallLog:" + path1);
            FileUtils.copyFile(fileName, toLocalPath);
        }
    }

    /**
     * 上传文件
     */
    public void uploadFilePath(final File zipFile, final int level) {
        // Posts the archive with an empty parameter map; the upload result is then reported
        // through sendLogUploadStatus with the same level.
        HttpPresenter.getInstance().logUpload(new HashMap<>(), zipFile, new SubscriberListener<Object>() {
            @Override
            public void onNext(Object o) {
                super.onNext(o);
                sendLogUploadSuccess(level);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // The failure reason sent to the server includes the exception message.
                sendLogUploadFailed("uploadFilePath 调用失败:" + e.getMessage(), level);
            }

            @Override
            public void onComplete() {
                super.onComplete();

                // Cleanup deletes both the staging folder and the uploaded archive, so the next
                // processLogFiles starts from empty.
                FileUtils.deleteDirectory(ZipPath);
                FileUtils.deleteFile(zipFile.getAbsolutePath());
            }
        });
    }

    /**
     * 上传成功调用
     */
    public void sendLogUploadSuccess(int level) {
        sendLogUploadStatus("1", "", level);
    }

    /**
     * 通知服务器上传结果;
     */
    public void sendLogUploadStatus(final String status, final String reason, final int level) {
        // Reports the result with the token, local user id, status ("1" success, "0" failure),
        // cause text and level as a string.
        HashMap map = new HashMap();
        map.put("token", LocalVariable.getInstance().getToken());
        map.put("user_id", "" + LocalVariable.getInstance().getLocalUserId());
        map.put("status", status);
        map.put("cause", reason);
        map.put("level", level + "");
        HttpPresenter.getInstance().logStatusUpdate(map, new SubscriberListener<Object>() {
            // Only success is logged; a failed status report is neither retried nor surfaced.
            @Override
            public void onNext(Object o) {
                super.onNext(o);
                LogUtil.d(TAG + "_Video_Call", "sendLogUploadStatus success,status:" + status + ",reason:" + reason + ",level:" + level);
            }
        });
    }

    /**
     * 上传失败调用
     */
    public void sendLogUploadFailed(String reason, int level) {
        sendLogUploadStatus("0", reason, level);
    }

    /**
     * query查询间隔
     */
    public boolean shouldQuery() {
        // Throttle check: for example, 200000 ms after the last query gives true, and 100000 ms
        // gives false.
        long current = System.currentTimeMillis();
        boolean shouldQuery = (current - mLastQueryStamp) > LogQueryInterval;
        LogUtil.d(TAG, "shouldQuery:current:" + current + ",mLastQueryStamp:" + mLastQueryStamp + ",result:" + shouldQuery);
        return shouldQuery;
    }

    /**
     * Static cleanup for the share path: removes SharePath and the archive path the caller
     * received from makeUpSharedLog.
     */
    public static void deleteShareLogData(String zipPath) {
        FileUtils.deleteDirectory(SharePath);
        FileUtils.deleteFile(zipPath);
    }
}
