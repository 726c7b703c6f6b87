package com.evrovan.passportsdk.util;

import android.util.Log;

public class LogUtil {

	/**
	 * The stack trace of the throwable as text.
	 */
	public static String getExceptionInfo(Throwable e) {
		return Log.getStackTraceString(e);
	}
}
