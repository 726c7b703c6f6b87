package com.evrovan.upd.x1.libffmpeg;

/**
 * log simple.
 */
class Log {

    /**
     * Defaults to "FFmpeg" until setTAG() replaces it.
     */
    private static String TAG = FFmpeg.class.getSimpleName();

    /**
     * Off by default, so nothing is logged until setDEBUG(true) is called.
     */
    private static boolean DEBUG = false;

    /**
     * @param debug the DEBUG to set
     */
    static void setDEBUG(boolean debug) {
        DEBUG = debug;
    }


    /**
     * @param tag the TAG to set
     */
    static void setTAG(String tag) {
        TAG = tag;
    }


    /**
     * @param msg to log d
     */
    static void d(Object msg) {
        if (DEBUG) {
            // A null message is logged as the text "null". Every method in this class follows the
            // same rule.
            android.util.Log.d(TAG, msg != null ? msg.toString() : "null" + "");
        }
    }

    /**
     * @param msg to log e
     */
    static void e(Object msg) {
        if (DEBUG) {
            android.util.Log.e(TAG, msg != null ? msg.toString() : "null" + "");
        }
    }

    /**
     * @param msg to log w
     */
    static void w(Object msg) {
        if (DEBUG) {
            android.util.Log.w(TAG, msg != null ? msg.toString() : "null" + "");
        }
    }

    /**
     * @param msg to log i
     */
    static void i(Object msg) {
        if (DEBUG) {
            android.util.Log.i(TAG, msg != null ? msg.toString() : "null" + "");
        }
    }

    /**
     * @param msg to log v
     */
    static void v(Object msg) {
        if (DEBUG) {
            android.util.Log.v(TAG, msg != null ? msg.toString() : "null" + "");
        }
    }

    static void e(Object msg, Throwable t) {
        if (DEBUG) {
            android.util.Log.e(TAG, msg != null ? msg.toString() : "null" + "", t);
        }
    }

    /**
     * @param t to log
     */
    static void e(Throwable t) {
        if (DEBUG) {
            // Logs the throwable with an empty message.
            android.util.Log.e(TAG, "", t);
        }
    }
}
