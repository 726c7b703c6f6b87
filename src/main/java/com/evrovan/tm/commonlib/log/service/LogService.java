package com.evrovan.tm.commonlib.log.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.evrovan.tm.commonlib.log.ILogService;
import com.evrovan.tm.commonlib.log.TMLogBean;
import com.evrovan.tm.commonlib.log.client.LogServiceManager;
import com.evrovan.tm.commonlib.log.service.log.LogExt;
import com.evrovan.tm.commonlib.log.service.log.lib.AppenderSkeleton;
import com.evrovan.tm.commonlib.log.service.log.lib.Logger;
import com.evrovan.tm.commonlib.log.service.log.lib.MmapWriter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Receives the log beans of LogServiceManager, through the bound ILogService or by startService
 * intents, and writes them to one ".tm" file per log type under LogServiceManager.LOG_FILE_DIR.
 */
public class LogService extends Service {
    private static final String TAG = "TM_LogService";
    private static final long MAX_FILE_SIZE = 1024 * 1024;

    private final HashMap<String, Logger> mLoggers = new HashMap<String, Logger>();

    private final ILogService.Stub mBinder = new ILogService.Stub() {
        @Override
        public void log(TMLogBean bean) {
            write(bean);
        }

        @Override
        public void logs(List<TMLogBean> beans) {
            if (beans != null) {
                for (TMLogBean bean : beans) {
                    write(bean);
                }
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            int action = intent.getIntExtra(LogServiceManager.ACTION_TYPE, 0);
            if (action == LogServiceManager.ACTION_TYPE_WRITE_LOG) {
                TMLogBean bean = intent.getParcelableExtra(LogServiceManager.KEY_BEAN);
                write(bean);
            } else if (action == LogServiceManager.ACTION_TYPE_WRITE_LOGS) {
                ArrayList<TMLogBean> beans = intent.getParcelableArrayListExtra(LogServiceManager.KEY_BEANS);
                if (beans != null) {
                    for (TMLogBean bean : beans) {
                        write(bean);
                    }
                }
            }
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        synchronized (mLoggers) {
            for (Logger logger : mLoggers.values()) {
                logger.close();
            }
            mLoggers.clear();
        }
        super.onDestroy();
    }

    private void write(TMLogBean bean) {
        if (bean == null) {
            return;
        }
        synchronized (mLoggers) {
            String name = bean.getType() == 0 ? LogServiceManager.DEFAULT_LOG_FILE_NAME : "tmlog_" + bean.getType() + ".tm";
            Logger logger = mLoggers.get(name);
            if (logger == null) {
                logger = new FileLogger(name);
                mLoggers.put(name, logger);
            }
            logger.log(bean.getLeve(), bean.getMsg());
            LogExt.deleteByOverdueAndDisk(mLoggers);
        }
    }

    /**
     * Appends lines to LOG_FILE_DIR/name through MmapWriter; try2ClearFile renames a file over 1 MB
     * to name-yyyyMMdd-HHmmss.log and starts a new one.
     */
    private static class FileLogger extends AppenderSkeleton {
        private MmapWriter mWriter;

        FileLogger(String name) {
            setName(name);
        }

        private File getFile() {
            return new File(LogServiceManager.LOG_FILE_DIR, name);
        }

        @Override
        public void append(String string) {
            if (closed || !isFileExist(false)) {
                return;
            }
            if (mWriter == null) {
                mWriter = new MmapWriter(getFile());
            }
            mWriter.write(string + "\n");
        }

        @Override
        public void append(List<String> stringList) {
            for (String s : stringList) {
                append(s);
            }
        }

        @Override
        public void flush() {
        }

        @Override
        public void log(int loglever, String content) {
            append(content);
        }

        @Override
        public void close() {
            if (mWriter != null) {
                mWriter.close();
                mWriter = null;
            }
            closed = true;
        }

        @Override
        public boolean isFileExist(boolean dir) {
            File file = getFile();
            try {
                if (!file.getParentFile().exists() && !file.getParentFile().mkdirs()) {
                    return false;
                }
                return dir || file.exists() || file.createNewFile();
            } catch (Exception e) {
                Log("isFileExist", e);
                return false;
            }
        }

        @Override
        public boolean try2ClearFile() {
            File file = getFile();
            if (!file.exists() || file.length() < MAX_FILE_SIZE) {
                return false;
            }
            if (mWriter != null) {
                mWriter.close();
                mWriter = null;
            }
            String stamp = new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date());
            boolean renamed = file.renameTo(new File(file.getParentFile(), name.replace(".tm", "") + "-" + stamp + ".log"));
            Log.i(TAG, "try2ClearFile " + name + ":" + renamed);
            return renamed;
        }
    }
}
