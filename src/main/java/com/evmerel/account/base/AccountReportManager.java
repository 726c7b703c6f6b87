package com.evmerel.account.base;

import android.content.Context;

import java.util.HashMap;

/**
 * Sends the auth events (request, page shown, success, failure, page load) with the current
 * ReportParams to the report address, each on its own thread.
 */
public class AccountReportManager {
	private static AccountReportManager instance;

	private final Context mContext;
	private final ReportParams mReportParams = new ReportParams();

	private AccountReportManager(Context context) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized AccountReportManager getInstance(Context context) {
		if (instance == null) {
			instance = new AccountReportManager(context);
		}
		return instance;
	}

	public ReportParams getReportParams() {
		return mReportParams;
	}

	public void reportRequestAuth() {
		report("request_auth", new HashMap<String, String>());
	}

	public void reportShowAuthPage(boolean dialogMode) {
		HashMap<String, String> values = new HashMap<String, String>();
		values.put("dialog", dialogMode ? "1" : "0");
		report("show_auth_page", values);
	}

	public void reportAuthSuccess(int from, boolean dialogMode) {
		HashMap<String, String> values = new HashMap<String, String>();
		values.put("from", String.valueOf(from));
		values.put("dialog", dialogMode ? "1" : "0");
		report("auth_success", values);
	}

	public void reportAuthFailed(int reason) {
		reportAuthFailed(reason, false);
	}

	public void reportAuthFailed(int reason, boolean dialogMode) {
		HashMap<String, String> values = new HashMap<String, String>();
		values.put("reason", String.valueOf(reason));
		values.put("dialog", dialogMode ? "1" : "0");
		report("auth_failed", values);
	}

	public void reportWebAuthPageLoadResult(boolean success, String loadTime, String pageUrl, String error) {
		HashMap<String, String> values = new HashMap<String, String>();
		values.put("result", success ? "1" : "0");
		values.put("load_time", String.valueOf(loadTime));
		values.put("url", String.valueOf(pageUrl));
		values.put("error", String.valueOf(error));
		report("auth_page_load", values);
	}

	private void report(String event, final HashMap<String, String> values) {
		values.put("event", event);
		values.put("appid", String.valueOf(mReportParams.appid));
		values.put("client_id", String.valueOf(mReportParams.appID));
		values.put("request_type", String.valueOf(mReportParams.requestType));
		values.put("auth_type", String.valueOf(mReportParams.authType));
		values.put("silent", mReportParams.isSilentAuth ? "1" : "0");
		values.put("pkg", mContext.getPackageName());
		new Thread(new Runnable() {
			@Override
			public void run() {
				new HttpConnect(mContext, null, null).report(values, null);
			}
		}).start();
	}
}
