/*
 * Stamps a "level" field of "high", "middle" or "low", taken from the current Level, onto each
 * non-null log JSON, then passes it to the superclass appendLog. Null logs are neither stamped nor
 * passed on.
 */
package com.evrovan.passportsdk.logbase;

import org.json.JSONObject;

/**
 * 功能：日志级别
 */
public class LevelSDKLog extends DefSDKLog{
	// 日志中级别字段的key
	public static final String KEY = "level";
	// 日志级别标签
	private LevelSDKLog.Level mLevel;
	/**
	 *  
	 * @param next 下一个需要处理的操作，本级处理完之后传给next处理
	 */
	public LevelSDKLog(SDKLog next, LevelSDKLog.Level lev) {
		super(next);
		mLevel = lev;
	}
	/**
	 * 设置级别
	 * @param lev 级别标签，分为高低中
	 */
	public void setLevel(LevelSDKLog.Level lev) {
		mLevel = lev;
	}

	@Override
	public void appendLog(JSONObject logJson) {
		if (null != logJson) {
			String valueStr = null;
			// Switching on a null mLevel throws NullPointerException, and nothing here catches it.
			switch (mLevel) {
			case LEV_H:
				valueStr = "high";
				break;
			case LEV_M:
				valueStr = "middle";
				break;
			case LEV_L:
				valueStr = "low";
			}
			try {
				logJson.put(KEY, valueStr);
			} catch (Exception e) {
				// ignore
			}
			super.appendLog(logJson);
		}
	}
}
