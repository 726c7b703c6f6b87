package com.evrovan.passportsdk.log;

import android.content.Context;

import java.util.LinkedList;

/**
 * Keeps the last exceptions met by the passport requests (message and stack), at most 20.
 */
public class LogManager {
	private static final int MAX_EXCEPTIONS = 20;
	private static LogManager instance;

	private final LinkedList<String> mExceptions = new LinkedList<String>();

	public static synchronized LogManager getInstance(Context context) {
		if (instance == null) {
			instance = new LogManager();
		}
		return instance;
	}

	public synchronized void addException(String message, String exceptionInfo) {
		mExceptions.add(message + "\n" + exceptionInfo);
		if (mExceptions.size() > MAX_EXCEPTIONS) {
			mExceptions.removeFirst();
		}
	}
}
