package com.evrovan.tm.commonlib.log.service.log.lib;

import android.util.Log;

import java.util.List;

/**
 * {@link AppenderSkeleton} is an abstract class that provides a name,
 * a closed flag and logging helpers for appenders. It does not
 * include the actual append method.
 */
public abstract class AppenderSkeleton implements Logger {

	/**
	 * Derived appenders should override this method if option structure
	 * requires it.
	 */
	public void activateOptions() {
	}

	/**
	 * Build an {@link AppenderSkeleton}.
	 */
	public AppenderSkeleton() {
	}

	/**
	 * Info level under the fixed tag "TM_Log", the same tag MmapWriter uses.
	 */
	public void Log(String info) {
		Log.i("TM_Log", info);
	}

	public void Loge(String info) {
		Log.e("TM_Log", info);
	}

	/**
	 * Error level, including the throwable's stack trace.
	 */
	public void Log(String info, Throwable e) {
		Log.e("TM_Log", info, e);
	}


	/**
	 * Is this appender closed?
	 */
	protected boolean closed = false;


	/**
	 * Get the name of this appender. The name uniquely identifies the appender.
	 */
	public final String getName() {
		return name;
	}


	/**
	 * Set the name of this Appender.
	 */
	public void setName(String name) {
		// No null or uniqueness check is made here.
		this.name = name;
	}

	/**
	 * The name of this appender.
	 */
	protected String name;

	@Override
	public abstract void append(String string);

	@Override
	public abstract void append(List<String> stringList);

	@Override
	public abstract void close();

	@Override
	public abstract void flush();

	@Override
	public abstract boolean isFileExist(boolean dir);

	@Override
	public abstract void log(int loglever, String content);

}
