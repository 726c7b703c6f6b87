package com.evrovan.passportsdk.prefs;

import android.content.Context;

import org.apache.http.Header;

/**
 * Counts the bytes the passport http requests bring down (status line, headers and body).
 */
public class NetFlowManager {
	private static NetFlowManager instance;

	private long mHttpDownBytes;

	public static synchronized NetFlowManager getInstance(Context context) {
		if (instance == null) {
			instance = new NetFlowManager();
		}
		return instance;
	}

	public synchronized void addHttpDown(String statusLine, Header[] headers, String content) {
		long bytes = length(statusLine);
		if (headers != null) {
			for (Header header : headers) {
				bytes += length(header.getName()) + length(header.getValue());
			}
		}
		mHttpDownBytes += bytes + length(content);
	}

	private static long length(String s) {
		return s == null ? 0 : s.getBytes().length;
	}
}
