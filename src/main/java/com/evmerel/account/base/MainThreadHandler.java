/*
 * Hands out a single Handler bound to the main Looper, created on first request; work posted to it
 * runs on the main thread.
 */
package com.evmerel.account.base;

import android.os.Handler;
import android.os.Looper;

//主线程Handler的单例
public class MainThreadHandler {
	private static byte[] LOCK = new byte[0];	
	private static Handler mHandler = null;
	
	public synchronized static Handler getInstance() {

		if (mHandler == null) {
			synchronized (LOCK) {
				if (mHandler == null) {
					mHandler = new Handler(Looper.getMainLooper());
				}
			}
		}
		return mHandler;
	}
}
