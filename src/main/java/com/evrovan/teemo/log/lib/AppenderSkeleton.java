/*
 * Base for Logger sinks. It keeps an appender name and a closed flag, and adds helpers that send
 * the appender's own diagnostics to Android logcat under the tag "TM_Log". The Logger operations
 * stay abstract for subclasses to implement.
 */
package com.evrovan.teemo.log.lib;

import android.util.Log;

import java.util.List;

public abstract class AppenderSkeleton implements Logger {

    protected String name;
    /**
     * 是否已关闭
     */
    protected boolean closed = false;

    public void Log(String msg) {
        Log.i("TM_Log", msg);
    }

    public void Loge(String msg) {
        Log.e("TM_Log", msg);
    }

    /**
     * Logs at error level, together with the stack trace.
     */
    public void Log(String msg, Throwable throwable) {
        Log.e("TM_Log", msg, throwable);
    }

    public void activateOptions() {
    }

    /**
     * Get the name of this Appender.
     */
    public final String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public abstract void append(String message);

    @Override
    public abstract void append(List<String> events);

    @Override
    public abstract void close();

    @Override
    public abstract void flush();

    @Override
    public abstract void log(int level, String msg);
}
