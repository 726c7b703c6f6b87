package com.evrovan.passportsdk.logbase;

import org.json.JSONObject;

/**
 * Chain link that hands the record on to the next link, if there is one.
 */
public class DefSDKLog implements SDKLog {
	private SDKLog mNext;

	public DefSDKLog(SDKLog next) {
		mNext = next;
	}

	@Override
	public void appendLog(JSONObject logJson) {
		if (null != mNext) {
			mNext.appendLog(logJson);
		}
	}
}
