/*
 * Keeps the SDK's dynamic configuration in one private SharedPreferences file named after the app
 * package plus ".pp_uploadConfig", using the static helpers of BasePreferences. A single instance,
 * created by the first getInstance call, holds the Context that every read and write uses. Each
 * setting has a write method and, for most, a getter that returns a built-in default when the
 * value is absent or stored empty. Switches are booleans that default to false. Limits, times and
 * URLs are stored as strings, so callers must parse any numbers.
 */
package com.evrovan.passportsdk.prefs;

import android.content.Context;

import com.evrovan.passportsdk.PassportInternalConstant;

/**
 * 功能：动态配置的存取
 */
public class DynasticConfigPreferences {
	// 文件名
	private static final String FILE_NAME = "pp_uploadConfig";

	// 0.开关
	// 开关_异常检测
	private static final String P_EXCEPTION_ENABLE = "exception_enable";
	// 开关_网络流量
	private static final String P_NETFLOW_ENABLE = "netflow_enable";
	// 开关_产品统计
	private static final String P_PRODUCT_ENABLE = "product_enable";
	// 开关_返回信息
	private static final String P_RESPONSE_ENABLE = "response_enable";
	// 开关_通信日志
	private static final String P_COMMLOG_ENABLE = "commlog_enable";
	// 开关_错误日志
	private static final String P_ERRLOG_ENABLE = "errorlog_enable";

	// 1.大小限制
	// 数据量限制_移动网络
	private static final String P_LIMIT_MOBILE = "limit_mobile";
	// 数据量限制_wifi网络
	private static final String P_LIMIT_WIFI = "limit_wifi";

	// 版本时间戳判断
	private static final String P_CONFIG_TIME = "config_time";

	// 2.发送接口需要
	private static final String P_HTTP_RETRY_TIMES = "http_retryTimes";
	/**
	 * These strings are the field names inside the file. Renaming one leaves values saved under
	 * the old name unread, so the getter returns its default.
	 */
	private static final String P_HTTP_TIMEOUT = "http_timeOut";
	private static final String P_TIMEGAP_M = "timeGap_m";
	private static final String P_BUFFERTIMES_M = "bufferTimes_m";
	private static final String P_NEXTTIME_M = "nextTime_m";
	private static final String P_TIMEGAP_L = "timeGap_l";
	private static final String P_NEXTTIME_L = "nextTime_l";

	// 5.接口
	private static final String P_URL_PP_LOGIN = "interface_pp_login";
	private static final String P_URL_PP_THIRD_LOGIN = "interface_pp_third_login";
	private static final String P_URL_PP_LOGINCODE = "interface_pp_loginCode";
	private static final String P_URL_PP_VERIFYCODE = "interface_pp_verifyCode";
	private static final String P_URL_PP_REGIST = "interface_pp_regist";

	// 6.接口
	private static final String P_URL_REPORT = "interface_report";
	private static final String P_URL_PP_STATISTICSINFO = "interface_pp_statisticsinfo";
	private static final String P_URL_PP_GETUSERINFO = "interface_pp_getuserinfo";

	// 7.接口
	private static final String P_URL_SSO_QQ = "interface_sso_qq";
	private static final String P_URL_SSO_WEIBO = "interface_sso_weibo";
	private static final String P_URL_SSO_WX = "interface_sso_wx";
	private static final String P_URL_SSO_OTHER = "interface_sso_other";

	// 8 接口
	private static final String P_URL_LOGOUT = "interface_logout";
	private static final String P_URL_PP_FINDPSW = "interface_pp_findPsw";

	/**
	 * These size-limit defaults are returned as decimal strings: "100000" for mobile and
	 * "10000000" for wifi when nothing non-empty is stored.
	 */
	private static final int DEF_LIMIT_MOBILE = 100000;
	private static final int DEF_LIMIT_WIFI = 10000000;
	/**
	 * Default gaps are in milliseconds: 4*60*60*1000 = 14,400,000 and 24*60*60*1000 = 86,400,000.
	 * Both fit in an int, and getTimeGapM/L return them as strings.
	 */
	private static final int DEF_TIMEGAP_M = 4 * 60 * 60 * 1000; // 4小时
	private static final int DEF_TIMEGAP_L = 24 * 60 * 60 * 1000; // 1天
	/**
	 * The chain is in milliseconds: ONE_MIN = 60,000, ONE_HOUR = 3,600,000 and ONE_DAY =
	 * 86,400,000, the same value as DEF_TIMEGAP_L.
	 */
	private static final int ONE_SECOND = 1000;
	private static final int ONE_MIN = 60 * ONE_SECOND;
	private static final int ONE_HOUR = ONE_MIN * 60;
	private static final int ONE_DAY = ONE_HOUR * 24;

	/**
	 * Every read and write uses this Context. If it is null, writes do nothing and reads return
	 * their defaults, because BasePreferences checks it first.
	 */
	private Context mContext;
	/**
	 * This is the single shared instance, and it stays null until getInstance is first called.
	 */
	private static DynasticConfigPreferences mInstance = null;

	/**
	 * The constructor is private, so instances come only from getInstance.
	 */
	private DynasticConfigPreferences(Context context) {
		mContext = context;
	}

	/**
	 * Creates the instance lazily and keeps it in a static field. The Context from the first call
	 * is used from then on, and any context passed on later calls is ignored.
	 */
	public static DynasticConfigPreferences getInstance(Context context) {
		if (null == mInstance) {
			mInstance = new DynasticConfigPreferences(context);
		}
		return mInstance;
	}

	/**
	 * Each write commits synchronously through SharedPreferences.commit in BasePreferences, so the
	 * value is persisted before the call returns.
	 */
	public void writeExceptionEnable(boolean exceptionEnable) {
		BasePreferences.writeBoolPrefs(mContext, FILE_NAME, P_EXCEPTION_ENABLE,
				exceptionEnable);
	}

	public void writeNetFlowEnable(boolean netFlowEnable) {
		BasePreferences.writeBoolPrefs(mContext, FILE_NAME, P_NETFLOW_ENABLE,
				netFlowEnable);
	}

	public void writeProductEnable(boolean productEnable) {
		BasePreferences.writeBoolPrefs(mContext, FILE_NAME, P_PRODUCT_ENABLE,
				productEnable);
	}

	public void writeErrorEnable(boolean errorEnable) {
		BasePreferences.writeBoolPrefs(mContext, FILE_NAME, P_ERRLOG_ENABLE,
				errorEnable);
	}

	public void writeResponseEnable(boolean responseEnable) {
		BasePreferences.writeBoolPrefs(mContext, FILE_NAME, P_RESPONSE_ENABLE,
				responseEnable);
	}

	public void writeCommLogEnable(boolean commLogEnable) {
		BasePreferences.writeBoolPrefs(mContext, FILE_NAME, P_COMMLOG_ENABLE,
				commLogEnable);
	}

	/**
	 * The limit is stored as given, with no check that it is numeric, and getMobileLimit returns
	 * whatever non-empty string was written.
	 */
	public void writeLimitMobile(String limitMobile) {
		BasePreferences.writeStringPrefs(mContext, FILE_NAME, P_LIMIT_MOBILE,
				limitMobile);
	}

	/**
	 * The value is stored as given; getWifiLimit falls back to "10000000".
	 */
	public void writeLimitWifi(String limitWifi) {
		BasePreferences.writeStringPrefs(mContext, FILE_NAME, P_LIMIT_WIFI,
				limitWifi);
	}

	/**
	 * The value is stored as given; getConfigTime returns "0" while it is absent or empty.
	 */
	public void writeConfigTime(String configTime) {
		BasePreferences.writeStringPrefs(mContext, FILE_NAME, P_CONFIG_TIME,
				configTime);
	}

	/**
	 * The retry count is kept as a string. getHttpReTryTimes falls back to "5", so writing an
	 * empty string brings that default back on the next read.
	 */
	public void writeHttpReTryTimes(String httpReTryTimes) {
		BasePreferences.writeStringPrefs(mContext, FILE_NAME,
				P_HTTP_RETRY_TIMES, httpReTryTimes);
	}

	/**
	 * Reads with a default of "5". The caller must parse the result, because a non-numeric stored
	 * string comes back unchanged.
	 */
	public String getHttpReTryTimes() {
		return BasePreferences.readStringPrefs(mContext, FILE_NAME,
				P_HTTP_RETRY_TIMES, "5");
	}

	public void writeHttpTimeOut(String httpTimeOut) {
		BasePreferences.writeStringPrefs(mContext, FILE_NAME, P_HTTP_TIMEOUT,
				httpTimeOut);
	}

	/**
	 * The gap is written as a string, and getTimeGapM returns it exactly as stored without
	 * parsing.
	 */
	public void writeTimeGapM(String timeGapM) {
		BasePreferences.writeStringPrefs(mContext, FILE_NAME, P_TIMEGAP_M,
				timeGapM);
	}

	/**
	 * For each URL override, a non-empty stored value replaces the built-in default that the
	 * matching getter would otherwise return.
	 */
	public void writeUrlPassportLogin(String urlPassportLogin) {
		BasePreferences.writeStringPrefs(mContext, FILE_NAME,
				P_URL_PP_LOGIN, urlPassportLogin);
	}

	public void writeUrlPassportLoginCode(String urlPassportLoginCode) {
		BasePreferences.writeStringPrefs(mContext, FILE_NAME,
				P_URL_PP_LOGINCODE, urlPassportLoginCode);
	}

	public void writeUrlPassportGetUserInfo(String urlPassportGetUserInfo) {
		BasePreferences.writeStringPrefs(mContext, FILE_NAME,
				P_URL_PP_GETUSERINFO, urlPassportGetUserInfo);
	}

	public void writeUrlPassportVerifyCode(String urlPassportVerifyCode) {
		BasePreferences.writeStringPrefs(mContext, FILE_NAME,
				P_URL_PP_VERIFYCODE, urlPassportVerifyCode);
	}

	public void writeUrlPassportRegist(String urlPassportRegist) {
		BasePreferences.writeStringPrefs(mContext, FILE_NAME,
				P_URL_PP_REGIST, urlPassportRegist);
	}

	public void writeUrlReport(String urlReport) {
		BasePreferences.writeStringPrefs(mContext, FILE_NAME, P_URL_REPORT,
				urlReport);
	}

	/**
	 * Stored under the key that getUrlstatisticsinfo reads. That getter falls back to the HTTP
	 * base plus "s.gif".
	 */
	public void writeUrlstatisticsinfo(String urlstatisticsinfo) {
		BasePreferences.writeStringPrefs(mContext, FILE_NAME,
				P_URL_PP_STATISTICSINFO, urlstatisticsinfo);
	}

	public void writeUrlSsoQQ(String urlSsoQQ) {
		BasePreferences.writeStringPrefs(mContext, FILE_NAME, P_URL_SSO_QQ,
				urlSsoQQ);
	}

	public void writeUrlSsoWeibo(String urlSsoWeibo) {
		BasePreferences.writeStringPrefs(mContext, FILE_NAME,
				P_URL_SSO_WEIBO, urlSsoWeibo);
	}

	public void writeUrlSsoWX(String urlSsoWX) {
		BasePreferences.writeStringPrefs(mContext, FILE_NAME, P_URL_SSO_WX,
				urlSsoWX);
	}

	public void writeUrlThirdLogin(String urlThirdLogin) {
		BasePreferences.writeStringPrefs(mContext, FILE_NAME,
				P_URL_PP_THIRD_LOGIN, urlThirdLogin);
	}

	/**
	 * The logout URL is stored like the other overrides, and its default uses the HTTP base rather
	 * than HTTPS.
	 */
	public void writeUrlLogout(String urlLogout) {
		BasePreferences.writeStringPrefs(mContext, FILE_NAME,
				P_URL_LOGOUT, urlLogout);
	}

	public void writeUrlPassportFindPsw(String urlPassportFindPsw) {
		BasePreferences.writeStringPrefs(mContext, FILE_NAME,
				P_URL_PP_FINDPSW, urlPassportFindPsw);
	}

	public void writeUrlSSoOther(String urlSSoOther) {
		BasePreferences.writeStringPrefs(mContext, FILE_NAME,
				P_URL_SSO_OTHER, urlSSoOther);
	}

	public void writeTimeGapL(String timeGapL) {
		BasePreferences.writeStringPrefs(mContext, FILE_NAME, P_TIMEGAP_L,
				timeGapL);
	}

	public void writeBufferTimesM(String bufferTimesM) {
		BasePreferences.writeStringPrefs(mContext, FILE_NAME,
				P_BUFFERTIMES_M, bufferTimesM);
	}

	public void writeNextTimeM(String nextTimeM) {
		BasePreferences.writeStringPrefs(mContext, FILE_NAME, P_NEXTTIME_M,
				nextTimeM);
	}

	public void writeNextTimeL(String nextTimeL) {
		BasePreferences.writeStringPrefs(mContext, FILE_NAME, P_NEXTTIME_L,
				nextTimeL);
	}

	/**
	 * Each switch reads false until a true value has been written.
	 */
	public boolean getExceptionEnable() {
		return BasePreferences.readBoolPrefs(mContext, FILE_NAME,
				P_EXCEPTION_ENABLE, false);
	}

	public boolean getNetFlowEnable() {
		return BasePreferences.readBoolPrefs(mContext, FILE_NAME,
				P_NETFLOW_ENABLE, false);
	}

	public boolean getProductEnable() {
		return BasePreferences.readBoolPrefs(mContext, FILE_NAME,
				P_PRODUCT_ENABLE, false);
	}

	public boolean getResponseEnable() {
		return BasePreferences.readBoolPrefs(mContext, FILE_NAME,
				P_RESPONSE_ENABLE, false);
	}

	public boolean getCommLogEnable() {
		return BasePreferences.readBoolPrefs(mContext, FILE_NAME,
				P_COMMLOG_ENABLE, false);
	}

	public boolean getErrorEnable() {
		return BasePreferences.readBoolPrefs(mContext, FILE_NAME,
				P_ERRLOG_ENABLE, false);
	}

	/**
	 * The default comes from DEF_LIMIT_MOBILE via String.valueOf, giving "100000". A stored empty
	 * string also yields this default, because readStringPrefs treats empty as missing.
	 */
	public String getMobileLimit() {
		return BasePreferences.readStringPrefs(mContext, FILE_NAME,
				P_LIMIT_MOBILE, String.valueOf(DEF_LIMIT_MOBILE));
	}

	public String getWifiLimit() {
		return BasePreferences.readStringPrefs(mContext, FILE_NAME,
				P_LIMIT_WIFI, String.valueOf(DEF_LIMIT_WIFI));
	}

	public String getConfigTime() {
		return BasePreferences.readStringPrefs(mContext, FILE_NAME,
				P_CONFIG_TIME, "0");
	}

	/**
	 * Next-time values read "0" until they are first written.
	 */
	public String getNextTimeM() {
		return BasePreferences.readStringPrefs(mContext, FILE_NAME,
				P_NEXTTIME_M, "0");
	}

	public String getNextTimeL() {
		return BasePreferences.readStringPrefs(mContext, FILE_NAME,
				P_NEXTTIME_L, "0");
	}

	/**
	 * Returns "14400000" unless a non-empty gap has been written.
	 */
	public String getTimeGapM() {
		return BasePreferences.readStringPrefs(mContext, FILE_NAME, P_TIMEGAP_M,
				String.valueOf(DEF_TIMEGAP_M));
	}

	/**
	 * Returns "86400000" unless a non-empty gap has been written.
	 */
	public String getTimeGapL() {
		return BasePreferences.readStringPrefs(mContext, FILE_NAME, P_TIMEGAP_L,
				String.valueOf(DEF_TIMEGAP_L));
	}

	/**
	 * The buffer count defaults to "0", as do the next-time and config-time values.
	 */
	public String getBufferTimesM() {
		return BasePreferences.readStringPrefs(mContext, FILE_NAME,
				P_BUFFERTIMES_M, "0");
	}

	/**
	 * The SSO and third-party login defaults build on HTTPS_PASSPORT_BASE_URL, while every URL
	 * getter from getUrlLogout down uses HTTP_PASSPORT_BASE_URL.
	 */
	public String getUrlSSoQQ() {
		return BasePreferences.readStringPrefs(mContext, FILE_NAME,
				P_URL_SSO_QQ, PassportInternalConstant.HTTPS_PASSPORT_BASE_URL
						+ "connect/sso/afterauth/qq");
	}

	public String getUrlSSoWeibo() {
		return BasePreferences.readStringPrefs(mContext, FILE_NAME,
				P_URL_SSO_WEIBO,
				PassportInternalConstant.HTTPS_PASSPORT_BASE_URL
						+ "connect/sso/afterauth/sina");
	}

	public String getUrlSSoWX() {
		return BasePreferences.readStringPrefs(mContext, FILE_NAME,
				P_URL_SSO_WX, PassportInternalConstant.HTTPS_PASSPORT_BASE_URL
						+ "connect/sso/afterauth/weixin");
	}

	/**
	 * Unlike the other SSO defaults, this one stops at the "afterauth/" segment with a trailing
	 * slash and names no provider.
	 */
	public String getUrlSSoOther() {
		return BasePreferences.readStringPrefs(mContext, FILE_NAME,
				P_URL_SSO_OTHER,
				PassportInternalConstant.HTTPS_PASSPORT_BASE_URL
						+ "connect/sso/afterauth/");
	}

	public String getUrlThirdLogin() {
		return BasePreferences.readStringPrefs(mContext, FILE_NAME,
				P_URL_PP_THIRD_LOGIN,
				PassportInternalConstant.HTTPS_PASSPORT_BASE_URL
						+ "connect/login");
	}

	public String getUrlLogout() {
		return BasePreferences.readStringPrefs(mContext, FILE_NAME,
				P_URL_LOGOUT, PassportInternalConstant.HTTP_PASSPORT_BASE_URL
						+ "mapp/logout");
	}

	public String getUrlstatisticsinfo() {
		return BasePreferences.readStringPrefs(mContext, FILE_NAME,
				P_URL_PP_STATISTICSINFO,
				PassportInternalConstant.HTTP_PASSPORT_BASE_URL + "s.gif");
	}

	public String getUrlPassportLogin() {
		return BasePreferences.readStringPrefs(mContext, FILE_NAME,
				P_URL_PP_LOGIN, PassportInternalConstant.HTTP_PASSPORT_BASE_URL
						+ "wap/login");
	}

	public String getUrlPassportVerifyCode() {
		return BasePreferences.readStringPrefs(mContext, FILE_NAME,
				P_URL_PP_VERIFYCODE,
				PassportInternalConstant.HTTP_PASSPORT_BASE_URL + "web/sendsms");
	}

	public String getUrlPassportRegist() {
		return BasePreferences.readStringPrefs(mContext, FILE_NAME,
				P_URL_PP_REGIST,
				PassportInternalConstant.HTTP_PASSPORT_BASE_URL + "wap/reguser");
	}

	public String getUrlPassportLoginCode() {
		return BasePreferences.readStringPrefs(mContext, FILE_NAME,
				P_URL_PP_LOGINCODE,
				PassportInternalConstant.HTTP_PASSPORT_BASE_URL + "captcha");
	}

	public String getUrlPassportGetUserInfo() {
		return BasePreferences.readStringPrefs(mContext, FILE_NAME,
				P_URL_PP_GETUSERINFO,
				PassportInternalConstant.HTTP_PASSPORT_BASE_URL
						+ "mapp/userinfo/getuserinfo");
	}

	public String getUrlPassportFindPsw() {
		return BasePreferences.readStringPrefs(mContext, FILE_NAME,
				P_URL_PP_FINDPSW,
				PassportInternalConstant.HTTP_PASSPORT_BASE_URL
						+ "wap/findpwd");
	}

	/**
	 * Stored overrides take precedence, so changing the base URL constants does not change a URL
	 * that has already been written here.
	 */
	public String getUrlReport() {
		return BasePreferences.readStringPrefs(mContext, FILE_NAME,
				P_URL_REPORT, PassportInternalConstant.HTTP_PASSPORT_BASE_URL
						+ "mapp/stat/report");
	}

}
