/*
 * Collects log lines from any thread into a queue that a single background thread drains, batching
 * them into daily-rolled files per key and pruning the log directory by age and size. logu
 * enqueues under mLogLock and wakes the writer. The writer moves beans into mLogBeans and writes
 * every ten; when the queue runs dry it writes the partial batch and flushes. crash and flushLog
 * take the same lock and write synchronously. init must run before the first write, because it
 * sets the directory and the package-name key; shareLog packs the directory into one archive.
 */
package com.evrovan.teemo.log;

import android.content.Context;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;

import com.evrovan.teemo.log.bean.TMLogBean;
import com.evrovan.teemo.log.lib.Logger;
import com.evrovan.teemo.log.util.FileUtils;
import com.evrovan.teemo.log.util.GzipUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class LogServiceManager {

    public final static int ACTION_TYPE_CRASH_LOG = 100;
    public final static String ACTION_TYPE = "action_type";
    public final static int ACTION_TYPE_WRITE_LOG = 101;
    public final static int ACTION_TYPE_WRITE_LOGS = 102;
    public final static int ACTION_TYPE_SEND_LOG = 200;
    public final static int ACTION_TYPE_SEND_LOG_TYPE_ALL = 204;
    public final static String KEY_BEAN = "logbean";
    public final static String KEY_BEANS = "logbeans";

    private final static String TAG = "LogServiceManager";
    private static LogServiceManager instance;
    /**
     * Guards only creation of the singleton; the field assignments in init happen outside it.
     */
    private static Object mLock = new Object();

    /**
     * Batch the writer thread fills from the queue; it is read and cleared only while mLogLock is
     * held.
     */
    private LinkedList<TMLogBean> mLogBeans = new LinkedList<>();

    private String LOG_FILE_DIR;

    private long mLogCount = 0;

    /**
     * Static and set at class load, so the first cleanup runs no sooner than ten minutes after
     * that.
     */
    private static long mLastTimeCheck = System.currentTimeMillis();

    private final int MAX_LOG_BEANS = 10;
    private static final int EVENT_WRITE_LOG = 100;
    private static final int EVENT_FLUSH_LOG = 101;
    /**
     * Hand-off between callers and the writer thread; every access holds mLogLock, and notifyAll
     * on that lock wakes the writer.
     */
    private ArrayDeque<TMLogBean> mLogQeque = new ArrayDeque<>();
    private Object mLogLock = new Object();
    private boolean mLogRuning = true;
    private Thread mWriteLogThread = null;

    /**
     * One Logger per key, created on first use; it is only touched from code that holds mLogLock.
     */
    private ArrayMap<String, Logger> mLogMap = new ArrayMap<>();
    private String mLogFilePath;
    private String mPackageName;
    public static final String ACTION_TYPE_SEND_LOG_TYPE_KEY = "send_type";
    public static final String ACTION_TYPE_SEND_LOG_TYPE_AUTO = "auto";
    public static final String ACTION_TYPE_SEND_LOG_TYPE_DATE = "send_date";

    /**
     * Starts the writer thread at once, before init has set LOG_FILE_DIR or mPackageName.
     */
    private LogServiceManager() {
        Log.i(TAG, "LogServiceManager");
        startWriteLog();
    }

    public static LogServiceManager init(Context context, String path) {
        synchronized (mLock) {
            if (null == instance) {
                instance = new LogServiceManager();
            }
        }

        instance.mPackageName = context.getPackageName();
        // Example: path /x/logs becomes /x/logs/; null gives the external "file" directory plus
        // log/, or the cache dir plus log/ when external storage is unavailable.
        if (null == path) {
            instance.LOG_FILE_DIR = getAppPath(context).getAbsolutePath() + File.separator
                    + "log" + File.separator;
        } else {
            if (!path.endsWith(File.separator)) {
                path += File.separator;
            }
            instance.LOG_FILE_DIR = path;
        }
        return instance;
    }

    private static File getAppPath(Context ctx) {
        // getExternalFilesDir returns null when shared storage is not available, hence the
        // cache-dir fallback.
        File file = ctx.getExternalFilesDir("file");
        if (file == null) {
            file = ctx.getCacheDir();
        }
        return file;
    }

    private void startWriteLog() {
        mWriteLogThread = new Thread("LogService_Thread") {
            @Override
            public void run() {
                // The thread holds mLogLock for all its work and releases it only inside wait, so
                // producers, crash and flushLog block while a batch is being written.
                while (mLogRuning) {
                    synchronized (mLogLock) {
                        TMLogBean bean = mLogQeque.poll();
                        // Queue empty: write any partial batch with a flush, or just flush every
                        // open Logger, then sleep.
                        if (bean == null) {
                            try {
                                if (mLogBeans.size() > 0) {
                                    writeLogs(getLogBeans(), true);
                                } else {
                                    flushFile();
                                }
                                // A partial batch is written as soon as the queue drains; the 20 s
                                // timeout only repeats the flush of idle loggers.
                                mLogLock.wait(20*1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        } else {
                            mLogBeans.add(bean);
                            // Example: the tenth buffered bean triggers an unflushed write of all
                            // ten; smaller batches wait until the queue empties.
                            if (mLogBeans.size() >= MAX_LOG_BEANS) {
                                writeLogs(getLogBeans(), false);
                            }
                        }
                    }
                }
            }
        };
        mWriteLogThread.start();
    }

    /**
     * Enqueues and wakes the writer; this blocks while the writer holds mLogLock for a write.
     */
    private void addWriteLogs(TMLogBean bean) {
        synchronized (mLogLock) {
            mLogQeque.add(bean);
            mLogLock.notifyAll();
        }
    }

    public static LogServiceManager getInstance() {
        synchronized (mLock) {
            if (null == instance) {
                instance = new LogServiceManager();
            }
        }
        return instance;
    }

    /**
     * Every line written this way is keyed by the package name, so it goes to log_<package>.tm.
     */
    public void logu(int level, String msg) {
        logu(level, mPackageName, "", msg);
    }

    private void logu(int level, String key, String prefix, String msg) {
        TMLogBean bean = new TMLogBean(level, key, prefix, msg);
        addWriteLogs(bean);
    }

    /**
     * Synchronous path: the pending batch is written first, then the crash line is written
     * directly, bypassing the queue. Beans still waiting in mLogQeque are not drained here, so
     * they are written after the crash line.
     */
    public void crash(int level, String msg) {
        Log.e(TAG, "crash");
        flushLog();
        synchronized (mLogLock) {
            try {
                writeLog(new TMLogBean(level, mPackageName, "", msg));
            } catch (Exception e1) {
                Log.i(TAG, e1.getMessage());
            }
        }
    }

    /**
     * Copies and empties the batch; callers hold mLogLock, so the writer cannot add to it
     * meanwhile.
     */
    private ArrayList<TMLogBean> getLogBeans() {
        ArrayList<TMLogBean> lists = new ArrayList<TMLogBean>();
        lists.addAll(mLogBeans);
        mLogBeans.clear();
        return lists;
    }

    public void flushLog() {
        synchronized (mLogLock) {
            // Exceptions are discarded, so a flush failure never reaches the caller.
            try {
                writeLogs(getLogBeans(), true);
            } catch (Exception e) {
            }
        }
    }

    private void flushFile() {
        for (Logger logger : mLogMap.values()) {
            logger.flush();
        }
    }

    private void writeLogs(List<TMLogBean> beans) {
        writeLogs(beans,false);
    }

    private void writeLogs(List<TMLogBean> beans,boolean flush) {
        if (null == beans || beans.size() <= 0) {
            Log.e(TAG, "beans size= 0 @@@@@@@@@@@@");
            return;
        }

        // The batch was already removed from mLogBeans by getLogBeans, so returning here drops it.
        if (!FileUtils.isSdExist()) {
            Log.e(TAG, "sdcard unmounted");
            return;
        }

        if (null == beans || beans.size() <= 0) {
            Log.e(TAG, "beans is null @@@@@@@@@@@@");
            return;
        }
        // The file is chosen by the first bean with a non-empty key, and every bean in the batch
        // is written there; a batch with no keyed bean is dropped.
        String key = null;
        for (TMLogBean bean : beans) {
            if (bean == null) {
                continue;
            }
            key = bean.getKey();
            if (!TextUtils.isEmpty(key)) {
                break;
            }
        }
        if (TextUtils.isEmpty(key)) {
            return;
        }
        Logger logger = getLogger(key);
        if (logger != null) {
            ArrayList<String> logs = new ArrayList<String>();
            for (TMLogBean bean : beans) {
                if (bean == null) {
                    continue;
                }
                logs.add(bean.getMsg());
            }
            logger.append(logs);
            if (flush) {
                logger.flush();
            }
        } else {
            Log.e(TAG, "key:[" + key + "] is illegality@@@@@@@@@@@@");
        }

        deleteByOverdue();
    }

    private void writeLog(TMLogBean bean) {
        if (!FileUtils.isSdExist()) {
            Log.e(TAG, "sdcard unmounted");
            return;
        }

        if (null == bean) {
            return;
        }
        int logLevel = bean.getLevel();
        Logger logger = getLogger(bean.getKey());
        String logTxt = bean.getMsg();

        String text = "writeLog:" + logTxt;
        Log.w(TAG, text);
        // Only levels 0 to 4 and 10 are written; any other level is dropped, and level 10 is also
        // flushed at once.
        switch (logLevel) {
            case 2: // info
                if (logger != null) {
                    logger.log(logLevel,logTxt);
                }
                break;
            case 1: // debug
                if (logger != null) {
                    logger.log(logLevel,logTxt);
                }
                break;
            case 3: // warn
                if (logger != null) {
                    logger.log(logLevel, logTxt);
                }
                break;
            case 4: // error
                if (logger != null) {
                    logger.log(logLevel, logTxt);
                }
                break;
            case 10: // crash
                Log.e(TAG, "write crash log");
                if (logger != null) {
                    logger.log(logLevel, logTxt);
                    logger.flush();
                }
                break;
            case 0: // verbose
                if (logger != null){
                    logger.log(logLevel, logTxt);
                }
                break;
            default:
                break;
        }

        deleteByOverdue();
    }

    /**
     * A failed creation returns null and caches nothing, so the next call retries.
     */
    private Logger getLogger(String key) {
        Logger logger = mLogMap.get(key);
        if (logger == null) {
            // Example: LOG_FILE_DIR /d/log/ and key com.a give /d/log/log_com.a.tm, rolled daily
            // into /d/log/log_com.a.tm.yyyy-MM-dd.
            String file = LOG_FILE_DIR + "log_" + key + ".tm";
            DailyRollingFileAppender appender;
            try {
                appender = new DailyRollingFileAppender(file, "'.'yyyy-MM-dd");
                appender.setBufferedIO(true);
            } catch (IOException e) {
                Log.e(TAG, "onDestroy", e);
                return null;
            }
            mLogMap.put(key, appender);
            logger = appender;
        }
        return logger;
    }

    /**
     * Free space, in MB, that cleanup keeps deleting files to reach.
     */
    private static long KEEP_FREE_STORE = 80L;//MB
    /**
     * Seven days: 1000*60*60*24*7 = 604,800,000 ms.
     */
    private static long KEEP_DAY_NUMBERS = (long) 1000 * 60 * 60 * 24 * 7;//ms

    /**
     * Size limit in MB for the log folder; the field is static, so the value is shared by every
     * caller, and zero or negative input is ignored.
     */
    public void setCacheSize(int size) {
        if (size > 0) {
            MAX_FOLDER_SIZE = size;
        }
    }

    /**
     * Example: day 3 gives 86,400,000 * 3 = 259,200,000 ms; day 0 or less keeps the old period.
     */
    public void setCachePeriod(int day) {
        if (day > 0) {
            KEEP_DAY_NUMBERS = ((long) 1000 * 60 * 60 * 24) * day;
        }
    }

    private static long MAX_FOLDER_SIZE = 50;//MB

    /**
     * 删除过期的文件
     */
    private synchronized boolean deleteByOverdue() {
        // Runs at most once per ten minutes; synchronized on the instance, so two callers cannot
        // both pass this check.
        if (System.currentTimeMillis() - mLastTimeCheck <= 10 * 60 * 1000) {
            return false;
        }
        mLastTimeCheck = System.currentTimeMillis();

        final long expireTime = System.currentTimeMillis() - KEEP_DAY_NUMBERS;
        File logDir = new File(LOG_FILE_DIR);
        if (!logDir.exists() || !logDir.isDirectory()) {
            return true;
        }

        //delete file by overdue
        for (File f : logDir.listFiles()) {
            // Live .tm files and names containing the sentinel day are never removed by age.
            if (f.getName().contains(DailyRollingFileAppender.STARTING_UP_TIME)
                    || f.getName().endsWith(".tm")) {
                continue;
            }
            if (f.lastModified() < expireTime) {
                if (f.exists()) {
                    f.delete();
                    Log.e(TAG, "delete f:" + f.getName());
                }
            }
        }

        File[] logFiles;
        // Deletes the oldest file one at a time until the folder is at most MAX_FOLDER_SIZE MB and
        // at least KEEP_FREE_STORE MB remain free, or until the folder is empty; both sizes are
        // whole MB after integer division.
        while ((logFiles = logDir.listFiles()) != null && logFiles.length > 0) {
            long curSize = FileUtils.getFolderSize(logDir) / 1024L / 1024L;
            long availableSize = FileUtils.getSDAvailableSize() / 1024L / 1024L;
            Log.i(TAG, "logDir curSize=" + curSize + ", maxsize=" + MAX_FOLDER_SIZE + ", availableSize = " + availableSize);
            if (curSize <= MAX_FOLDER_SIZE && availableSize >= KEEP_FREE_STORE) {
                return true;
            }

            List<File> fileList = Arrays.asList(logDir.listFiles());
            // Ascending by last-modified time, so index 0 is the oldest; live .tm files are
            // candidates here too.
            Collections.sort(fileList, new Comparator<File>() {
                @Override
                public int compare(File arg0, File arg1) {
                    long time0 = arg0.lastModified();
                    long time1 = arg1.lastModified();
                    if (time0 > time1) {
                        return 1;
                    } else if (time0 < time1) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            });
            if (fileList != null && fileList.size() > 0) {
                File needDelFile = fileList.get(0);
                if (needDelFile != null && needDelFile.exists()) {
                    Log.e(TAG, "delete|needDelFile|" + needDelFile.getName());
                    needDelFile.delete();
                }
            }
        }
        Log.e(TAG, "@@@@@@logDir is Empty!!");
        return true;
    }


    /**
     * True for null, empty or whitespace-only text, and false as soon as any non-whitespace
     * character is found; the name filter below uses it to skip blank file names.
     */
    public static boolean isBlank(String str) {
        int strLen;
        if (str == null || (strLen = str.length()) == 0) {
            return true;
        }
        for (int i = 0; i < strLen; i++) {
            if (!Character.isWhitespace(str.charAt(i))) {
                return false;
            }
        }
        return !str.equals("null");
    }

    public File shareLog() {
        File logFile = null;
        // Returns null when the log directory is missing or packing fails.
        File logDir = new File(LOG_FILE_DIR);
        if (logDir.exists()) {
            String parent = logDir.getParent();
            // The archive is built next to the log directory, not inside it, so it is not packed
            // into itself.
            File outPutFile = new File(parent, "tmlog_pack.tar");
            if (outPutFile.exists()) {
                outPutFile.delete();
            }

            ArrayList<String> src = new ArrayList<String>();
            src.add(LOG_FILE_DIR);
            boolean result = GzipUtils.compressedGzip(src, outPutFile.getAbsolutePath(), new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    if (isBlank(filename)) {
                        return false;
                    }
                    return true;
                }
            });
            // Any tmlog_pack.tar left by compressedGzip is removed; on success the returned File
            // names tmlog_pack.tar.gz in the same parent.
            if (outPutFile.exists()) {
                outPutFile.delete();
            }
            Logu.i(TAG, "gzipResult:" + result);
            if (result) {
                logFile = new File(parent, "tmlog_pack.tar.gz");
            }
        }
        return logFile;
    }

    public void release() {
    }

}
