/*
 * Routes push-layer log calls to android.util.Log, or to a sink installed by setLogInterface with
 * the matching Log level constant. The sink is one static field shared by all callers, and passing
 * null restores direct logging.
 */
package com.evrovan.teemo.push;

import android.util.Log;

public class PushLogUtils {

    private static LogInterface logInterface;

    public static void i(String tag, String msg) {
        if (logInterface == null) {
            Log.i(tag, msg);
        } else {
            logInterface.log(Log.INFO, tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (logInterface == null) {
            Log.d(tag, msg);
        } else {
            logInterface.log(Log.DEBUG, tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (logInterface == null) {
            Log.w(tag, msg);
        } else {
            logInterface.log(Log.WARN, tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (logInterface == null) {
            Log.e(tag, msg);
        } else {
            logInterface.log(Log.ERROR, tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (logInterface == null) {
            Log.e(tag, msg, tr);
        } else {
            // The throwable overload is forwarded separately so the sink receives the exception
            // itself, not only its message.
            logInterface.log(Log.ERROR, tag, msg, tr);
        }
    }

    public static void v(String tag, String msg) {
        if (logInterface == null) {
            Log.v(tag, msg);
        } else {
            logInterface.log(Log.VERBOSE, tag, msg);
        }
    }

    public static void setLogInterface(LogInterface logInterface) {
        PushLogUtils.logInterface = logInterface;
    }

    /**
     * Implementations receive android.util.Log level values such as Log.INFO or Log.ERROR.
     */
    public interface LogInterface {
        void log(int level, String tag, String msg);

        void log(int level, String tag, String msg, Throwable tr);
    }

}
