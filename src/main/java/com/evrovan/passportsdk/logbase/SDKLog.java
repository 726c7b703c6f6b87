package com.evrovan.passportsdk.logbase;

import org.json.JSONObject;

/**
 * One link of the chain that fills a log record.
 */
public interface SDKLog {

	enum Level {
		LEV_H, LEV_M, LEV_L
	}

	void appendLog(JSONObject logJson);
}
