/*
 * Static logging facade. The level methods all funnel into log(), which drops entries below
 * logLevel and builds the tag from LOG_PRE, LOG_TAG and the caller's tag. Except for statistics,
 * it also prefixes the message with the file, line and method of the stack frame at the given
 * index. print() then routes each entry by type: crash and ANR go to logcat as errors and to the
 * logger's hooks, statistics go only to the logger with a sequence number, and the rest go to
 * logcat by level and to the logger. Until initFile sets the logger, output reaches only logcat.
 */
package com.evrovan.tm.commonlib.log.client;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.evrovan.tm.commonlib.log.TMLogConstant;

public class TmLog {

    public static String LOG_PRE = "TM_";

    public static String LOG_TAG = "";


    public static int mBaseIndex = 5;

    /**
     * Debug entry with isShow forced to false, so it never reaches logcat; it still goes to the
     * logger if one is set, and it is still filtered by logLevel.
     */
    static void d_no_print(String tag, String message, int index) {
        log(TMLogConstant.Log_Type_App, 1, false, tag, message, null, index);
    }


    /**
     * Levels used here are 0 verbose, 1 debug, 2 info, 3 warn and 4 error, matching print's
     * switch; index picks the stack frame whose location reseal reports.
     */
    static void v(String tag, String message, Throwable e, int index) {
        log(TMLogConstant.Log_Type_App, 0, isShowLog, tag, message, e, index);
    }

    static void i(String tag, String message, Throwable e, int index) {
        log(TMLogConstant.Log_Type_App, 2, isShowLog, tag, message, e, index);
    }

    static void d(String tag, String message, Throwable e, int index) {
        log(TMLogConstant.Log_Type_App, 1, isShowLog, tag, message, e, index);
    }

    static void w(String tag, String message, Throwable e, int index) {
        log(TMLogConstant.Log_Type_App, 3, isShowLog, tag, message, e, index);
    }

    static void e(String tag, String message, Throwable e, int index) {
        log(TMLogConstant.Log_Type_App, 4, isShowLog, tag, message, e, index);
    }

    static void crash(String message, Throwable e, int index) {
        log(TMLogConstant.Log_Type_Crash, TMLogConstant.Log_Level_crash, isShowLog, "", message, e, index);
    }

    static void anr(String message, int index) {
        log(TMLogConstant.Log_Type_Anr, TMLogConstant.Log_Level_anr, isShowLog, "", message, null, index);
    }

    /**
     * Written twice: once as an info app entry with the "statistics_" prefix and the caller's
     * location, and once as a raw statistics entry that reseal never touches.
     */
    static void statistics(String message, int index) {
        log(TMLogConstant.Log_Type_App, 2, isShowLog, "", "statistics_" + message, null, index);
        log(TMLogConstant.Log_Type_Statistics, TMLogConstant.Log_Level_statistics, isShowLog, "", message, null, index);
    }


    private static String reseal(String tag, Object o, Throwable e, int index) {
        StringBuilder sb = new StringBuilder();

        try {
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            // Clamps an index past the end, e.g. 7 with 5 frames uses frame 4; a negative index
            // throws and is caught below, leaving only the message.
            index = Math.min(index, stackTrace.length - 1);
            String fileClassName = stackTrace[index].getFileName();
            String methodName = stackTrace[index].getMethodName();
            int lineNum = stackTrace[index].getLineNumber();
            // Upper-cases the first letter of the method name; an empty method name makes
            // substring throw, which the catch below absorbs.
            String firstChar = methodName.substring(0, 1).toUpperCase();
            methodName = firstChar + methodName.substring(1);
            sb.append("[(");
            sb.append(fileClassName);
            sb.append(":");
            sb.append(lineNum);
            sb.append(")#");
            sb.append(methodName);
            sb.append("] ");
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // A null message object is logged as a fixed placeholder text instead of failing.
        String message = o == null ? "Log with null Object" : o.toString();

        if (message != null) {
            sb.append(message);
        }

        if (e != null) {
            sb.append("\n");
            sb.append(Log.getStackTraceString(e));
        }

        return sb.toString();
    }

    /**
     * Sequence number for statistics entries, read and incremented under the class lock so that
     * concurrent calls get distinct numbers.
     */
    private static long count = 0;

    private static void log(int type, int level, boolean isShow, String tag, Object message, Throwable e, int index) {
        // logLevel starts at 0, so every entry with a level of 0 or more passes unless it is
        // raised.
        if (level < logLevel) {
            return;
        }

        String printedTag;
        if (tag == null || tag.isEmpty()) {
            printedTag = "";
        } else {
            printedTag = tag;
        }

        // The tag is LOG_PRE + LOG_TAG + tag, and a null or empty tag adds nothing.
        printedTag = LOG_PRE + LOG_TAG + printedTag;

        // Statistics keep the bare message; string concatenation turns a null message into "null".
        String printedMsg = "" + message;

        if (type != TMLogConstant.Log_Type_Statistics) {
            printedMsg = reseal(tag, message, e, index);
        }


        print(type, isShow, level, printedTag, printedMsg, e);
    }

    private static void print(int type, boolean isShow, int level, String printedTag, String printedMsg, Throwable e) {
        if (type == TMLogConstant.Log_Type_Crash) {
            if (isShow) Log.e(printedTag, printedMsg);
            // Crash text is also mirrored into the logger as an app entry before the crash hook
            // receives it with the throwable.
            if (logger != null) logger.logu(TMLogConstant.Log_Type_App, level, printedMsg);
            if (logger != null) logger.crash(type, level, printedMsg, e);
        } else if (type == TMLogConstant.Log_Type_Anr) {
            if (isShow) Log.e(printedTag, printedMsg);
            if (logger != null) logger.logu(TMLogConstant.Log_Type_App, level, printedMsg);
            if (logger != null) logger.anr(type, level, printedMsg);
        } else if (type == TMLogConstant.Log_Type_Statistics) {
            synchronized (TmLog.class) {
                // Statistics never reach logcat, whatever isShow is, and the type is passed in the
                // level slot as well.
                if (logger != null) logger.logu(type, type, "[" + count + "] " + printedMsg);
                count++;
            }
        } else {
            // 过长的消息不输出到logcat，只写入日志服务
            if (printedMsg != null && printedMsg.length() > 1024 * 10) {
                isShow = false;
            }
            // The limit above is 10 × 1024 = 10240 characters; a 10241-character message skips
            // logcat but still reaches the logger. A level outside 0–4 produces no output at all.
            switch (level) {
                case 0:
                    if (isShow) Log.v(printedTag, printedMsg);
                    if (logger != null) logger.logu(type, level, printedMsg);
                    break;
                case 1:
                    if (isShow) Log.d(printedTag, printedMsg);
                    if (logger != null) logger.logu(type, level, printedMsg);
                    break;
                case 2:
                    if (isShow) Log.i(printedTag, printedMsg);
                    if (logger != null) logger.logu(type, level, printedMsg);
                    break;
                case 3:
                    if (isShow) Log.w(printedTag, printedMsg);
                    if (logger != null) logger.logu(type, level, printedMsg);
                    break;
                case 4:
                    if (isShow) Log.e(printedTag, printedMsg);
                    if (logger != null) logger.logu(type, level, printedMsg);
                    break;
            }
        }
    }

    public static int logLevel;
    private static boolean isShowLog = true;
    /**
     * Null until initFile runs; every logger call in print checks for null first.
     */
    private static LogServiceInterface logger;

    /**
     * Uses the application context, so the handler does not hold on to an activity; device info is
     * collected before it is printed.
     */
    public static void initCrashHandler(Application app) {
        CrashHandler crashHandler = CrashHandler.getInstance();
        // 注册crashHandler
        crashHandler.init(app.getApplicationContext());
        // 收集设备信息
        crashHandler.collectDeviceInfo(app.getApplicationContext());
        // 打印收集到的设备信息
        crashHandler.printDeviceInfo();
    }

    public static void initCrashListener(CrashHandler.CrashListener crashListener) {
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.setCrashListener(crashListener);
    }


    public static void setShowLog(boolean isShow) {
        isShowLog = isShow;
    }

    public static void initFile(Context ct) {
        Log.i("TmLog", "init");
        // Each call fetches the logger again from LogServiceManager and replaces the current one.
        logger = LogServiceManager.getInstance(ct);
    }

    /**
     * A null or empty prefix becomes "", so tags then start directly with LOG_TAG.
     */
    public static void setLogPre(String pre) {
        if (TextUtils.isEmpty(pre)) {
            LOG_PRE = "";
        } else {
            LOG_PRE = pre;
        }

    }


    /**
     * Does nothing when no logger has been set.
     */
    public static void flush() {
        if (logger != null)
            logger.flushLog();
    }

    /**
     * Logs every frame from the outermost to the innermost with its index, which shows which index
     * the level methods need to report the right caller.
     */
    public static void probeStackLevel() {
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();

        String className = null;
        String methodName = null;
        String fileClassName = null;
        int level = 0;
        for (int i = stackTrace.length - 1; i >= 0; i--) {
            className = stackTrace[i].getClassName();
            methodName = stackTrace[i].getMethodName();
            fileClassName = stackTrace[i].getFileName();
            level = stackTrace[i].getLineNumber();
            Log.d("probeStackLevel", "index:" + i + ",className:" + className + ",method:" + methodName + ",fileName:" + fileClassName + ",lineNumber:" + level);
        }
    }

    /**
     * Only sets a static flag on CrashHandler; what the flag does is up to CrashHandler.
     */
    public static void setInterruptDefaultCrashHandler(boolean interruptDefaultCrashHandler) {
        CrashHandler.interruptDefaultCrashHandler = interruptDefaultCrashHandler;
        Log.d("Tmlog", "setInterruptDefaultCrashHandler:" + interruptDefaultCrashHandler);
    }

    /**
     * Stores the value on CrashHandler unchanged, with no range check.
     */
    public static void setKillSelfDelay(int killSelfTime) {
        CrashHandler.killSelfDelay = killSelfTime;
        Log.d("Tmlog", "setKillSelfDelay:" + killSelfTime);
    }
}
