/*
 * Static facade that forwards every call to TmLog, substituting an empty tag when none is given;
 * levels, file setup, display and cache settings all live in TmLog.
 */
package com.evrovan.teemo.log;

import android.content.Context;
import android.util.Log;

import com.evrovan.teemo.log.bean.TmLog;

public class Logu {
    // Log级别－详尽 debug info warn error,
    private static final int Log_Level_verbose = 0;
    private static final int Log_Level_debug = 1;
    private static final int Log_Level_info = 2;
    private static final int Log_Level_warn = 3;
    private static final int Log_Level_error = 4;

    /**
     * Copied into TmLog only when initFile runs, so set it before initFile for it to take effect.
     */
    public static String LOG_TAG = "";
    /**
     * Printed to logcat by initFile.
     */
    public static String VERSION = "V1.0";

    public static void v(String logMsg) {
        TmLog.v("", logMsg);
    }
    public static void v(String tag, String logMsg) {
        TmLog.v(tag, logMsg);
    }
    public static void v(String logPrifix, String logMsg, Throwable logThrowable) {
        TmLog.v(logPrifix, logMsg, logThrowable);
    }

    /**
     * Logs an empty message under an empty tag.
     */
    public static void d() {
        TmLog.d("", "");
    }
    public static void d(String logMsg) {
        TmLog.d("", logMsg);
    }
    public static void d(String tag, String logMsg) {
        TmLog.d(tag, logMsg);
    }
    public static void d(String logPrifix, String logMsg, Throwable logThrowable) {
        TmLog.d(logPrifix, logMsg, logThrowable);
    }
    public static void i(String logMsg) {
        TmLog.i("", logMsg);
    }
    public static void i(String tag, String logMsg) {
        TmLog.i(tag, logMsg);
    }

    public static void i(String logPrifix, String logMsg, Throwable logThrowable) {
        TmLog.i(logPrifix, logMsg, logThrowable);
    }

    public static void w(String logMsg) {
        TmLog.w("", logMsg);
    }

    public static void w(String tag, String logMsg) {
        TmLog.w(tag, logMsg);
    }

    public static void w(String logPrifix, String logMsg, Throwable logThrowable) {
        TmLog.w(logPrifix, logMsg, logThrowable);
    }

    public static void e(String logMsg) {
        TmLog.e("", logMsg);
    }

    public static void e(String tag, String logMsg) {
        TmLog.e(tag, logMsg);
    }

    /**
     * getMessage() + "" turns a null message into the text null, so the message argument is never
     * null.
     */
    public static void e(Throwable throwable) {
        TmLog.e("", throwable.getMessage() + "", throwable);
    }

    public static void e(String logPrifix, String logMsg, Throwable logThrowable) {
        TmLog.e(logPrifix, logMsg, logThrowable);
    }

    public static void initFile(Context mContext) {
        initFile(mContext, null);
    }

    /**
     * Order matters: the tag is copied before TmLog.initFile so the setup sees it; a null dir is
     * passed on unchanged, as the one-argument overload does.
     */
    public static void initFile(Context mContext, String dir) {
        Log.i("Logu", "version=" + VERSION);
        TmLog.LOG_TAG = LOG_TAG;
        TmLog.initFile(mContext, dir);

    }

    public static void setShowLog(boolean showLog) {
        TmLog.setShowLog(showLog);
    }

    public static void setLogPre(String pre) {
        TmLog.setLogPre(pre);
    }

    /**
     * Both values pass straight to TmLog without checks.
     */
    public static void setCacheConfig(int p,int s) {
        TmLog.setCacheConfig(p,s);
    }

    public static void flush() {
        TmLog.flush();
    };
}
