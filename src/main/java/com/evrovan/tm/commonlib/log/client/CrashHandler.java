package com.evrovan.tm.commonlib.log.client;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Process;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Uncaught exception handler: writes the crash to the log service, tells the listener, then hands
 * the crash on to the default handler, or (when interrupted) kills the process after killSelfDelay
 * seconds.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";

    public static boolean interruptDefaultCrashHandler = false;
    public static int killSelfDelay = 0;

    private static CrashHandler instance;

    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private CrashListener mCrashListener;
    private final Map<String, String> mDeviceInfo = new LinkedHashMap<String, String>();

    public interface CrashListener {
        void onCrash(Thread thread, Throwable ex);
    }

    private CrashHandler() {
    }

    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void init(Context context) {
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public void setCrashListener(CrashListener crashListener) {
        mCrashListener = crashListener;
    }

    public void collectDeviceInfo(Context context) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (pi != null) {
                mDeviceInfo.put("versionName", pi.versionName + "");
                mDeviceInfo.put("versionCode", pi.versionCode + "");
            }
        } catch (Exception e) {
            Log.e(TAG, "collect package info", e);
        }
        for (Field field : Build.class.getDeclaredFields()) {
            try {
                field.setAccessible(true);
                mDeviceInfo.put(field.getName(), String.valueOf(field.get(null)));
            } catch (Exception e) {
                Log.e(TAG, "collect device info", e);
            }
        }
    }

    public void printDeviceInfo() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : mDeviceInfo.entrySet()) {
            sb.append(entry.getKey()).append("=").append(entry.getValue()).append("\n");
        }
        TmLog.i("", sb.toString(), null, TmLog.mBaseIndex);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        TmLog.crash("uncaughtException thread:" + thread.getName(), ex, TmLog.mBaseIndex);
        TmLog.flush();
        if (mCrashListener != null) {
            mCrashListener.onCrash(thread, ex);
        }
        if (!interruptDefaultCrashHandler && mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
            return;
        }
        try {
            Thread.sleep(killSelfDelay * 1000L);
        } catch (InterruptedException e) {
            Log.e(TAG, "killSelfDelay", e);
        }
        Process.killProcess(Process.myPid());
        System.exit(1);
    }
}
