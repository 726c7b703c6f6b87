/*
 * Per-process singleton that forwards log entries to a separate LogService. Callers enqueue
 * TMLogBean entries. A background LogThread drains the queue into two buffers, statistics entries
 * and all others, and sends a buffer when it reaches 200 entries or when the queue runs empty. A
 * batch goes through the bound ILogService binder when connected, otherwise through extras on a
 * startService intent. writeLogs splits batches so each send stays near a 900 KB byte budget.
 * crash and anr flush pending entries first, then always send by intent. Connection state
 * (mConnecting, mConnected, mStub) is shared between the binding callbacks, binderDied and the
 * writer thread. A shutdown broadcast also triggers a flush.
 */
package com.evrovan.tm.commonlib.log.client;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.evrovan.tm.commonlib.log.ILogService;
import com.evrovan.tm.commonlib.log.TMLogBean;
import com.evrovan.tm.commonlib.log.TMLogConstant;
import com.evrovan.tm.commonlib.log.ThrowableBean;
import com.evrovan.tm.commonlib.log.utils.LogFileUtils;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedList;

public class LogServiceManager implements LogServiceInterface, IBinder.DeathRecipient {
    private static final String TAG = "ZCB_" + LogServiceManager.class.getSimpleName();

    public static final String LOG_FILE_DEFAULT = Environment.getExternalStorageDirectory() + File.separator
            + "Teemo";

    /**
     * Mutable base folder; LOG_FILE_DIR and LOG_ZIP_FILE_DIR are derived from it at class load and
     * rebuilt only by setLogSaveBaseFolder.
     */
    public static String LOG_FILE_BASE_DIR = LOG_FILE_DEFAULT;
    public static final String KEY_BEANS = "logbeans";
    public static final String KEY_BEAN = "logbean";
    public static final String ACTION_TYPE = "action_type";
    public static final String ACTION_TYPE_SEND_LOG_TYPE_KEY = "send_type";

    public static final int ACTION_TYPE_CRASH_LOG = 100;
    public static final int ACTION_TYPE_WRITE_LOG = 101; // 写一条数据到日志文件
    public static final int ACTION_TYPE_WRITE_LOGS = 102; // 写多条数据到日志文件
    public static final int ACTION_TYPE_SEND_LOG = 200;
    public static final int ACTION_TYPE_SEND_LOG_TYPE_ALL = 204;
    public static final String ACTION_TYPE_SEND_LOG_TYPE_DATE = "send_date";
    public static final String ACTION_TYPE_SEND_LOG_TYPE_AUTO = "auto";

    /**
     * Example: with base "/data/x" these become "/data/x/log/" and "/data/x/log_zip/", each with a
     * trailing separator.
     */
    public static String LOG_FILE_DIR = LOG_FILE_BASE_DIR + File.separator + "log" + File.separator;
    public static String LOG_ZIP_FILE_DIR = LOG_FILE_BASE_DIR + File.separator + "log_zip" + File.separator;

    public static final String DEFAULT_LOG_FILE_NAME = "tmlog.tm";
    /**
     * Buffer size at which the writer thread sends a batch at once instead of waiting for the
     * queue to run empty.
     */
    private final int MAX_LOG_BEANS = 200;
    // 单次跨进程传递的最大字节数，超过则拆分发送
    private final long TransanctionTooLargeSize = 900 * 1024;

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the shutdown action, the one registered for in the constructor, causes a flush.
            if (Intent.ACTION_SHUTDOWN.equals(intent.getAction())) {
                Logu.d(Intent.ACTION_SHUTDOWN);
                flushLog();
            }
        }
    };
    public static boolean has_upload_crash_bugly = true;// 是否上传log到bugly
    private Context mConext;
    private String mPackageName;

    /**
     * Created lazily under mLock; later getInstance calls ignore their context argument.
     */
    private static LogServiceManager instance;

    /**
     * Shared queue guarded by mLogLock: producers add and notifyAll, and the writer thread polls
     * it and waits on the same lock.
     */
    private ArrayDeque<TMLogBean> mLogQeque = new ArrayDeque<TMLogBean>();
    private Object mLogLock = new Object();

    private boolean mLogRuning = true;
    private LogThread mWriteLogThread = null;

    private static Object mLock = new Object();
    /**
     * mConnecting is true while a bind is pending; gotoConnect binds only when this and mConnected
     * are both false, so binds are not repeated.
     */
    private boolean mConnecting = false;
    private boolean mConnected = false;
    /**
     * Set after a successful startService; run() treats it like a live connection when deciding
     * whether to flush its buffers.
     */
    private boolean mSendServiceSuc = false;

    private ILogService mStub = null;

    private boolean mEnableBindService = true; // 是否启用bind service，默认启用

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mStub = ILogService.Stub.asInterface(service);
            mConnected = true;
            mConnecting = false;
            try {
                // Registers binderDied so that a death of the service process clears mStub and
                // lets a later gotoConnect bind again.
                service.linkToDeath(LogServiceManager.this, 0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            Log.i(TAG, "[onServiceConnected]");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // With mStub null, writeLogsToService falls back to sending by intent.
            mStub = null;
            mConnected = mConnecting = false;
            Log.i(TAG, "[onServiceDisconnected]");
        }
    };

    private LogServiceManager(Context context) {
        Log.i(TAG, "LogServiceManager");
        mConext = context;
        mPackageName = context.getPackageName();
        // Keeps only the text after the last dot, e.g. "a.b.c" becomes "c"; a name with no dot is
        // kept whole because lastIndexOf returns -1.
        mPackageName = mPackageName.substring(mPackageName.lastIndexOf(".") + 1);

        mEnableBindService = true;
        // Binding is asynchronous, so the writer thread may start before onServiceConnected runs;
        // until then, batches go by intent.
        bindService();
        startWriteLog();

        mConext.registerReceiver(mBroadcastReceiver, new IntentFilter(Intent.ACTION_SHUTDOWN));
    }

    public static LogServiceManager getInstance(Context context) {
        // The lock makes sure only one instance is ever constructed, even with concurrent first
        // calls.
        synchronized (mLock) {
            if (instance == null) {
                instance = new LogServiceManager(context);
            }
        }
        return instance;
    }

    private void bindService() {
        if (mEnableBindService) {
            try {
                mConnecting = true;
                Intent intent = getLogServiceIntent(mConext);
                mConext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception e) {
                // Resetting the flag on failure lets a later gotoConnect try again.
                mConnecting = false;
                Log.i(TAG, e.getMessage());
            }
        }
    }

    @Override
    public void binderDied() {
        // Unlinks and drops the stub so writes use the intent path until a new bind succeeds.
        if (mStub != null) {
            mStub.asBinder().unlinkToDeath(this, 0);
            mStub = null;
        }
        mConnecting = false;
        mConnected = false;
    }

    public static Intent getLogServiceIntent(Context mContext) {
        String packagename = getPackageName(mContext);
        Intent intent = new Intent("com.evrovan.tm.commonlib.log.LogService.action");
        // The component is the LogService class inside this app's own package, as resolved by
        // getPackageName below.
        intent.setComponent(new ComponentName(packagename, "com.evrovan.tm.commonlib.log.service.LogService"));
        return intent;
    }

    public static void setLogSaveBaseFolder(String logFolder) {
        LogServiceManager.LOG_FILE_BASE_DIR = logFolder;
        LOG_FILE_DIR = LOG_FILE_BASE_DIR + File.separator + "log" + File.separator;
        LOG_ZIP_FILE_DIR = LOG_FILE_BASE_DIR + File.separator + "log_zip" + File.separator;
        Log.d(TAG, "setLogSaveBaseFolder logFolder:" + logFolder);
    }

    public static String getPackageName(Context mContext) {
        PackageInfo pi;
        try {
            // Falls through to return "" if the lookup throws.
            pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            return pi.applicationInfo.packageName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        String packageName = "";
        Log.d(TAG, "getPackageName:" + packageName);
        return packageName;
    }

    private boolean isRunning() {
        Context context = mConext;
        Intent intent = getLogServiceIntent(context);
        // Checks by the service's class name taken from the same intent used for binding.
        boolean isRuning = LogFileUtils.isServiceRunning(context, intent.getComponent().getClassName());
        Log.e("zcb", "isRuning:" + isRuning);
        return isRuning;
    }

    public void release() {
        if (mEnableBindService) {
            mConext.unbindService(serviceConnection);
        }
    }

    @Override
    public void logu(int level, int type, String body) {
        // Uses the shortened package name as tag and an empty title.
        logu(level, type, mPackageName, "", body);
    }

    public void logu(int level, int type, String tag, String title, String body) {
        // Only enqueues; the actual send happens later on the writer thread.
        addWriteLog(new TMLogBean(level, type, tag, title, body));
    }

    private void gotoConnect() {
        if (!mConnecting && !mConnected) {
            bindService();
        }
    }

    /**
     * Keeps a running byte total, sends what has gathered once the total passes the limit, and
     * then deals with the bean that pushed it over. Example with limit 921600: beans of 500000 and
     * 500000 bytes give totals of 500000 (kept) and 1000000 (over), so [first] is sent. If
     * splitBean then returns one piece, the second bean starts a new batch at 500000 and is sent
     * at the end. If it returns several pieces, each is sent alone and the total resets to 0.
     */
    private void writeLogs(ArrayList<TMLogBean> logbeans) {
        if (logbeans == null || logbeans.size() <= 0) {
            return;
        }
        long length = 0;
        ArrayList<TMLogBean> subLogBeans = new ArrayList<TMLogBean>();
        for (int i = 0; i < logbeans.size(); i++) {
            TMLogBean bean = logbeans.get(i);
            length += bean.getBeanByteSize();
            // The test is on the cumulative total, so even a bean that fits by itself can force
            // the earlier beans out first.
            if (length > TransanctionTooLargeSize) {
                Log.i(TAG, "split logbean");
                writeLogsToService(subLogBeans);
                subLogBeans.clear();
                ArrayList<TMLogBean> splitBeans = bean.splitBean(TransanctionTooLargeSize);
                Log.i("ZCB_", "2split beans:" + splitBeans.size());
                if (splitBeans.size() > 1) {
                    writeBigLogs(splitBeans);
                    length = 0;
                } else {
                    length = bean.getBeanByteSize();
                    subLogBeans.add(bean);
                }
            } else {
                subLogBeans.add(bean);
            }
        }
        // Sends the remainder; an empty list is ignored by writeLogsToService.
        writeLogsToService(subLogBeans);
    }

    /**
     * 逐条发送拆分后的logbean
     */
    private void writeBigLogs(ArrayList<TMLogBean> splitBeans) {
        if (splitBeans == null || splitBeans.size() <= 0) {
            return;
        }
        for (TMLogBean logBean : splitBeans) {
            ArrayList<TMLogBean> beans = new ArrayList<TMLogBean>();
            beans.add(logBean);
            // Each piece is its own one-bean send, so it goes through mStub.log or the single
            // KEY_BEAN extra.
            writeLogsToService(beans);
        }
    }

    private void writeLogsToService(ArrayList<TMLogBean> logbeans) {
        if (logbeans != null && logbeans.size() > 0) {
            try {
                // When not connected, starts a bind and still sends this batch by intent rather
                // than holding it until the bind completes.
                if (!mConnected || mStub == null) {
                    gotoConnect();
                    logToServices(logbeans);
                } else {
                    // More than one bean uses the list call; exactly one uses the single-bean
                    // call.
                    if (logbeans.size() > 1) {
                        mStub.logs(logbeans);
                    } else {
                        mStub.log(logbeans.get(0));
                    }
                }
            } catch (Exception e) {
                // Any failure, including a RemoteException from the binder, is logged and this
                // batch is not retried.
                e.printStackTrace();
                Log.i(TAG, "[log]", e);
            }
        }
    }

    public void logToServices(ArrayList<TMLogBean> logbeans) {
        if (logbeans != null && logbeans.size() > 0) {
            try {

                Intent intent = getLogServiceIntent(mConext);
                // Two or more beans go as a parcelable list under KEY_BEANS with
                // ACTION_TYPE_WRITE_LOGS; one bean goes under KEY_BEAN with ACTION_TYPE_WRITE_LOG.
                if (logbeans != null && logbeans.size() > 1) {
                    intent.putExtra(ACTION_TYPE, ACTION_TYPE_WRITE_LOGS);
                    intent.putParcelableArrayListExtra(KEY_BEANS, logbeans);
                } else {
                    intent.putExtra(ACTION_TYPE, ACTION_TYPE_WRITE_LOG);
                    intent.putExtra(KEY_BEAN, logbeans.get(0));
                }
                mConext.startService(intent);
                mSendServiceSuc = true;
            } catch (Exception e) {
                mSendServiceSuc = false;
                Log.i(TAG, e.getMessage());
            }
        }
    }

    @Override
    public void flushLog() {
        try {
            // Runs on the caller's thread rather than the writer thread; any exception here is
            // swallowed, including one thrown if the thread is not yet set.
            mWriteLogThread.flushLog();
        } catch (Exception e) {
        }
    }

    @Override
    public void anr(int level, int type, String body) {
        // Flushing first sends the entries buffered before this record; the ANR record itself
        // always goes by intent, even when bound.
        flushLog();
        try {
            ArrayList<TMLogBean> logbeans = new ArrayList<TMLogBean>();
            logbeans.add(new TMLogBean(level, type, mPackageName, "", body, null));
            Log.d(TAG, "anr_ :" + level + ",msg:" + body);
            logToServices(logbeans);
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
    }

    @Override
    public void crash(int level, int type, String body, Throwable throwable) {
        flushLog();
        ThrowableBean throwableBean = null;
        try {
            if (throwable != null) {
                Class<? extends Throwable> throwClass = throwable.getClass();
                String name = throwClass.getName();
                // Passes the shortened package name and the throwable's raw message; ThrowableBean
                // then picks which cause to keep.
                throwableBean = new ThrowableBean(mPackageName, name, throwable.getMessage(), throwable);
            }
            ArrayList<TMLogBean> logbeans = new ArrayList<TMLogBean>();
            logbeans.add(new TMLogBean(level, type, mPackageName, "", body, throwableBean));
            logToServices(logbeans);
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
    }

    /**
     * 后台写日志线程
     */
    public class LogThread extends Thread {
        /**
         * mLogCacheBeans is read and changed through synchronized methods because flushLog can run
         * on other threads; mStatisticsBeans is used only from run().
         */
        private LinkedList<TMLogBean> mLogCacheBeans = new LinkedList<TMLogBean>();
        private ArrayList<TMLogBean> mStatisticsBeans = new ArrayList<TMLogBean>();

        public LogThread() {
            super("LogService_Thread");
        }

        public void flushLog() {
            try {
                writeLogs(getLogBeans());
            } catch (Exception e) {
            }
        }

        /**
         * Copies and clears under the thread's monitor, so an entry added during a flush lands in
         * the next batch and is neither lost nor sent twice.
         */
        private synchronized ArrayList<TMLogBean> getLogBeans() {
            ArrayList<TMLogBean> logs = new ArrayList<TMLogBean>();
            logs.addAll(mLogCacheBeans);

            mLogCacheBeans.clear();
            return logs;
        }

        private synchronized void addLogBean(TMLogBean log) {

            mLogCacheBeans.add(log);
        }

        private ArrayList<TMLogBean> getStatisticsBeans() {
            ArrayList<TMLogBean> logs = new ArrayList<TMLogBean>();
            logs.addAll(mStatisticsBeans);
            mStatisticsBeans.clear();
            return logs;
        }

        @Override
        public void run() {
            // Each pass takes one bean. If there is none, it either flushes both buffers (when
            // bound, or after a successful intent send) or starts a bind, and then waits. If there
            // is one, it routes the bean to the matching buffer.
            while (mLogRuning) {
                TMLogBean bean = null;
                synchronized (mLogLock) {
                    bean = mLogQeque.poll();
                }
                if (bean == null) {
                    try {
                        // Before any connection or successful send, buffered entries stay put
                        // until a buffer reaches 200 or flushLog is called.
                        if (mSendServiceSuc || mConnected) {
                            if (mLogCacheBeans.size() > 0) {
                                flushLog();
                            }

                            if (mStatisticsBeans.size() > 0) {
                                writeLogs(getStatisticsBeans());
                            }
                        } else {
                            gotoConnect();
                        }
                        synchronized (mLogLock) {
                            // Rechecks under the lock, so an add that arrives between poll and
                            // wait is not missed; otherwise the thread could sleep with work
                            // queued.
                            if (mLogQeque.isEmpty()) {
                                mLogLock.wait();
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Statistics entries are chosen by comparing the bean's level with the
                    // statistics type value and are batched apart from ordinary logs.
                    if (bean.getLeve() == TMLogConstant.LogType.statistics.value()) {
                        mStatisticsBeans.add(bean);
                        // Example: the 200th buffered statistics entry sends all 200 at once.
                        if (mStatisticsBeans.size() >= MAX_LOG_BEANS) {
                            writeLogs(getStatisticsBeans());
                        }
                    } else {
                        addLogBean(bean);
                        if (mLogCacheBeans.size() >= MAX_LOG_BEANS) {
                            writeLogs(getLogBeans());
                        }
                    }
                }
            }
        }
    }

    private void startWriteLog() {
        mWriteLogThread = new LogThread();
        mWriteLogThread.start();
    }

    private void addWriteLog(TMLogBean bean) {
        synchronized (mLogLock) {
            mLogQeque.add(bean);
            // Wakes the writer thread if it is waiting in run().
            mLogLock.notifyAll();
        }
    }
}
