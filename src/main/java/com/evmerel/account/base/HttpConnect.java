/*
 * Sends one HTTP request per call through HttpURLConnection, as a GET, a multipart POST or a
 * form-encoded POST, and reports the outcome to an HttpResponed callback as a status code. The
 * codes are 300 with the response body on HTTP 200; 202 when there is no active network, the
 * status is not 200 or the request throws; and 201 when parameter encoding fails. connect stores
 * the URL, parameters, type and callback in fields, adds device fields to the parameter map, then
 * dispatches by type to one of three private senders that read those fields. report sends caller
 * values by GET to a fixed address without adding device fields. Each call does its network I/O on
 * the calling thread, and cancelConnect only suppresses later callbacks.
 */
package com.evmerel.account.base;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.vivo.md5.Wave;
import com.vivo.utils.GzipUtils;
import com.vivo.utils.ImeiUtis;
import com.vivo.utils.SystemUtils;
import com.vivo.utils.VLog;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

//http请求
public class HttpConnect {
	public static final int RESULT_TYPE_STRING = 0;
	/**
	 * Values accepted as connect's connectType; any other value is only logged and nothing is
	 * sent.
	 */
	public static final int CONNECT_TYPE_HTTPCONNECTION_GET = 2;
	public static final int CONNECT_TYPE_HTTPCONNECTION_POST = 3;
	public static final int CONNECT_TYPE_HTTPCONNECTION_POST_PARAM = 4;

	private static final String TAG = "HttpConnect";
	private static final boolean DEBUG = false;
	/**
	 * Multipart framing pieces: each part opens with PREFFIX + boundary + LINEND, and the body
	 * ends with PREFFIX + boundary + PREFFIX + LINEND.
	 */
	private static final String PREFFIX = "--";
	private static final String LINEND = "\r\n";

	private Context mContext = null;
	/**
	 * Passed back unchanged as the second argument of every callback so the caller can match
	 * replies to requests; report does not set it, so it keeps whatever the last connect stored,
	 * or null.
	 */
	private Object mConnectionId = null;
	private HttpResponed mResponedCallback = null;
	private String mUrlAddress = null;
	private HashMap<String, String> mRequestParams = null;
	private HashMap<String, String> mHeaderParams;
	private int mConnectType = -1;
	/**
	 * Nothing in this class clears this flag, so once set the instance stays silent for every
	 * later request too.
	 */
	private boolean canceled = false;
	private boolean mFinished;
	private Configuration mConfig = null;
	/**
	 * When true, connect adds device fields to the request map before sending; report never adds
	 * them.
	 */
	private boolean appendGreneralInfomation = true;

	/**
	 * Used for both the connect and the read timeout, in milliseconds, so each phase can block for
	 * up to 20 seconds.
	 */
	private static int TIMEOUT_IN_MILLIONS = 20000;

	/**
	 * Only the context is kept, and its Configuration is captured here, so the locale sent later
	 * is the one in force at construction time.
	 */
	public HttpConnect(Context context, String url, String charsetName)
	{
		mContext = context;
		mConfig =  mContext.getResources().getConfiguration();
	}

	public void disconnect() {

	}
	
	/**
	 * 
	 * @Title:cancelConnect
	 * @Description: 取消请求
	 */
	public void cancelConnect() {
		VLog.d(TAG, "Cancel Connect");
		// Each sender checks this flag just before calling back, so a cancel during a request
		// drops its result but does not interrupt the network call.
		canceled = true;
	}


	public boolean isCanceled() {
		return canceled;
	}

	public boolean isFinished() {
		return mFinished;
	}

	/**
	 * Blocks until the request and its callback have finished. The requestParams map is stored by
	 * reference and written to, so the caller's own map gains the device fields and the s value.
	 */
	public void connect(String urlAddress, HashMap<String, String> headerParams, HashMap<String, String> requestParams,
								  int connectType, int retryHead, Object connectionId, HttpResponed responedCallback) {


		ConnectivityManager connManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo info = connManager.getActiveNetworkInfo();

		// With no active network the callback gets 202 with this request's connectionId and no
		// request is made; mFinished stays unset.
		if (info == null) {
    		mResponedCallback = responedCallback;
			mConnectionId = connectionId;
			if (mResponedCallback != null && !canceled) {
				mResponedCallback.respond(this, mConnectionId, 202, null);
			}
			return;
		} else {

			mResponedCallback = responedCallback;
			mConnectionId = connectionId;
			mUrlAddress = urlAddress;

            // A null map becomes an empty one so the device fields and the senders always have a
            // map to work on.
            if (requestParams == null) {
                requestParams = new HashMap<String, String>();
            }

            mRequestParams = requestParams;
			mHeaderParams = headerParams;
			mConnectType = connectType;

			// Must come after the field assignments above, because appendGreneralInfomation reads
			// mUrlAddress and mConnectType; a null mUrlAddress would throw there.
			if (appendGreneralInfomation) {
				appendGreneralInfomation(mRequestParams);
			}


			switch (mConnectType) {
				case CONNECT_TYPE_HTTPCONNECTION_GET:
					doHttpConnectionGet(mUrlAddress, mConnectType);
					break;
				case CONNECT_TYPE_HTTPCONNECTION_POST:
					doHttpConnectionPost(mUrlAddress, mConnectType);
					break;
				case CONNECT_TYPE_HTTPCONNECTION_POST_PARAM:
					doHttpConnectionPost_PARAM(mUrlAddress, mConnectType);
					break;
				default:
					VLog.e(TAG, "connect, unsupport connect type: " + mConnectType);
					break;
			}

		}

		// Set once the sender returns, whatever the outcome, including an unsupported type.
		mFinished = true;
	}

	/**
	 * Reuses the same fields as connect, so it overwrites the URL, parameters and callback of any
	 * earlier connect on this instance. No device fields are added, but the GET sender still
	 * appends its s value.
	 */
	public void report(HashMap<String, String> values, HttpResponed responedCallback) {

		ConnectivityManager connManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo info = connManager.getActiveNetworkInfo();

		if (info == null) {
			mResponedCallback = responedCallback;
			if (mResponedCallback != null && !canceled) {
				mResponedCallback.respond(this, mConnectionId, 202, null);
			}
		} else {
			mUrlAddress = "https://report.example/sdk/click1";
			mRequestParams = values;
			mResponedCallback = responedCallback;
			doHttpConnectionGet(mUrlAddress, CONNECT_TYPE_HTTPCONNECTION_GET);
		}
	}

	public void setappendGreneralInfomation(boolean append) {
		appendGreneralInfomation = append;
	}

	/**
	 * Writes device and client fields into params in place, replacing any existing entries with
	 * the same keys. For the multipart POST type it also adds s, computed by Wave.getM2ForPost
	 * from the values of all the other entries.
	 */
	private void appendGreneralInfomation(HashMap<String, String> params) {

		if (params == null) {
			return;
		}

		//append device information
		String s_imei = ImeiUtis.getImei(mContext);
		params.put("imei", s_imei);

		String model = SystemUtils.getProductName();
		params.put("model", model);

		String packageNames = getPackageName() + "_SysOauthSdk";
		params.put("from", packageNames);

		String locale = mConfig.locale.toString();
		params.put("locale", locale);

		params.put("verCode", "SysOauthSdk_1.3.20");
		// This one address gets a different verCode when the request carries a vivotoken
		// parameter.
		if (mUrlAddress.equals("https://account.example/v2/main/user/show") && params.containsKey("vivotoken")) {
			params.put("verCode", "sysapk_3.2.0");
		}

		int cs = 0;
		params.put("cs", String.valueOf(cs));
		
		// Only the multipart POST type signs here; GET adds s later from the full URL, and the
		// form POST adds none. s is put after the list is built, so it is not part of its own
		// input.
		if (mConnectType == CONNECT_TYPE_HTTPCONNECTION_POST) {
			// Any failure while signing is swallowed, so the request still goes out, only without
			// s.
			try {
				ArrayList<String> strList = getParamsList(params);
				String m2 = Wave.getM2ForPost(mContext, strList);
                // The returned value is URL-decoded here; the multipart sender URL-encodes every
                // value again when it writes the body.
                m2 = URLDecoder.decode(m2, "utf-8");
                params.put("s", m2);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Returns only the values, in the map's iteration order, which HashMap does not fix. Null
	 * values become empty strings, so there is one entry per key. Example: {a=1, b=null} gives [1,
	 * ""] or ["", 1].
	 */
	public static ArrayList<String> getParamsList(HashMap<String, String> params) {
		ArrayList<String> paramsList = new ArrayList<String>();
		for(Map.Entry<String, String> entry: params.entrySet()){
			String value = entry.getValue();
			if(value==null){
				value = "";
			}
			paramsList.add(value);
		}
		return paramsList;
	}


	/**
	 * Builds the query from mRequestParams, appends s, issues the GET and calls back with 300, 202
	 * or 201. A null mRequestParams, which report can pass through, makes the loop throw and
	 * yields 201.
	 */
	private void doHttpConnectionGet(String url, int httpMothod) {

		VLog.d(TAG, "------------doHttpConnectionGet------------");
		// send http get
		HashMap<String, String> params = mRequestParams;

		String requestParams = ""; // get请求参数
		try {
			for(Map.Entry<String, String> entry:params.entrySet())
			{
				// Every pair gets a leading &, and the first one is turned into ? below. Any
				// encoding exception, including one from a null key or value, ends the request
				// with 201 before any connection is opened.
				requestParams += "&"+URLEncoder.encode(entry.getKey(), "UTF-8")+"="+URLEncoder.encode(entry.getValue(), "UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (mResponedCallback != null && !canceled) {
				mResponedCallback.respond(this, mConnectionId, 201, null);
			}
			return;
		}

		if(!requestParams.equals(""))
		{
			url += requestParams.replaceFirst("&", "?");
		}

		requestParams = "";
		// Wave.getM2 works over the complete URL including its query, so this step must come after
		// the query is built; its result is then appended as the final s pair.
		requestParams = requestParams +"&"+ "s="+Wave.getM2(mContext, url);

		url += requestParams;

		String responseString = null;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setReadTimeout(TIMEOUT_IN_MILLIONS);
			conn.setConnectTimeout(TIMEOUT_IN_MILLIONS);
			conn.setRequestMethod("GET");
			conn.setUseCaches(false);
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("accept", "text/html");
			conn.setRequestProperty("Accept-Encoding", "identity");
			conn.setRequestProperty("accept-charset", "UTF-8");
			conn.setRequestProperty("connection", "Keep-Alive");
			conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 5.1; zh-CN; rv:1.9.2) Gecko/20100115 Firefox/3.6");
			// This is a static setting, so it applies to every HttpURLConnection opened later in
			// the process, not just this one.
			HttpURLConnection.setFollowRedirects(true);

			// getResponseCode sends the request and waits for the status; a timeout or I/O error
			// lands in the catch below and is reported as 202.
			int statusCode = conn.getResponseCode();
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream is = conn.getInputStream();
				// The body passes through GzipUtils before it reaches the callback as the 300
				// result.
				responseString = GzipUtils.getJsonStringFromGZIPInputStream(is);
				if (mResponedCallback != null && !canceled) {
					mResponedCallback.respond(this, mConnectionId, 300, responseString);
				}
			} else {
				VLog.e(TAG, "doHttpClientConnect, status code error, status code is " + statusCode);
				if (mResponedCallback != null && !canceled) {
					mResponedCallback.respond(this, mConnectionId, 202, null);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			VLog.d(TAG, "error happens, url="+ url);

			if (mResponedCallback != null && !canceled) {
				mResponedCallback.respond(this, mConnectionId, 202, null);
			}
		} finally {
			// Releases any opened connection on every path out of the request; errors from
			// disconnect are ignored.
			if (conn != null) {
				try {
					conn.disconnect();
				}catch (Exception e) {

				}
			}
		}
	}

	/**
	 * Sends mRequestParams as a multipart/form-data body. Entries with a null or empty key or
	 * value are dropped, and the rest are URL-encoded before they are written as part names and
	 * values.
	 */
	private void doHttpConnectionPost(String url, int httpMothod) {
		VLog.d(TAG, "----------doHttpConnectionPost--------------");
		HashMap<String, String> params = mRequestParams;
		if (params == null) {
			params = new HashMap<String, String>();
		}

		HashMap<String, String> encodeParams = new HashMap<String, String>();
		Set<Map.Entry<String, String>> entrys = params.entrySet();
		String key;
		String value;
		for (Map.Entry<String, String> entry : entrys) {
			key = entry.getKey();
			value = entry.getValue();
			if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
				continue;
			}
			try {
				// An encoding failure stops the whole request with 201 before any connection is
				// opened.
				encodeParams.put(URLEncoder.encode(key, "UTF-8"), URLEncoder.encode(value, "UTF-8"));
			} catch (Exception e) {
				e.printStackTrace();
				if (mResponedCallback != null && !canceled) {
					mResponedCallback.respond(this, mConnectionId, 201, null);
				}
				return;
			}
		}

		HttpURLConnection urlConnection = null;
		DataOutputStream dataOutput;

		String responseString = null;
		try {
			// A new random UUID for each request serves as the boundary, both in the Content-Type
			// header and in every delimiter.
			String BOUNDARY = UUID.randomUUID().toString();
			String CONTENT_TYPE = "multipart/form-data";
			urlConnection = (HttpURLConnection) new URL(url).openConnection();
			urlConnection.setConnectTimeout(TIMEOUT_IN_MILLIONS);
			urlConnection.setReadTimeout(TIMEOUT_IN_MILLIONS);
			urlConnection.setUseCaches(false);
			urlConnection.setDoOutput(true);
			urlConnection.setDoInput(true);
			urlConnection.setRequestProperty("Charset", "UTF-8");
			urlConnection.setRequestProperty("accept", "text/html");
			urlConnection.setRequestProperty("accept-charset", "UTF-8");
			urlConnection.setRequestProperty("Accept-Encoding", "identity");
			urlConnection.setRequestProperty("Content-Type", CONTENT_TYPE + "; boundary=" + BOUNDARY);

			dataOutput = new DataOutputStream(urlConnection.getOutputStream());

			StringBuilder sb = null;
			// The closing delimiter is written even when there are no parts, so an empty map sends
			// a body made of just this line.
			byte[] end_data = (PREFFIX + BOUNDARY + PREFFIX + LINEND).getBytes();
			if (!encodeParams.isEmpty()) {
				for (Map.Entry<String, String> entry : encodeParams.entrySet()) {
					sb = new StringBuilder();
					sb.append(PREFFIX);
					sb.append(BOUNDARY);
					sb.append(LINEND);
					// Example part for a=1 with boundary B: --B, a Content-Disposition line naming
					// a, two type headers, a blank line, then 1, with every line ending in CRLF.
					sb.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"");
					sb.append(LINEND);
					sb.append("Content-Type: text/plain; charset=UTF-8" + LINEND);
					sb.append("Content-Transfer-Encoding: 8bit" + LINEND);
					sb.append(LINEND);
					sb.append(entry.getValue());
					sb.append(LINEND);
					// getBytes uses the platform default charset; the text is plain ASCII because
					// keys and values were URL-encoded above.
					dataOutput.write(sb.toString().getBytes());
				}
			}
			dataOutput.write(end_data);
			dataOutput.flush();
			dataOutput.close();

			int statusCode = urlConnection.getResponseCode();

			if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream is = urlConnection.getInputStream();
				responseString = GzipUtils.getJsonStringFromGZIPInputStream(is);
				if (mResponedCallback != null && !canceled) {
					mResponedCallback.respond(this, mConnectionId, 300, responseString);
				}
			} else {
				VLog.e(TAG, "doHttpClientConnect, status code error, status code is " + statusCode);
				if (mResponedCallback != null && !canceled) {
					mResponedCallback.respond(this, mConnectionId, 202, null);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (mResponedCallback != null && !canceled) {
				mResponedCallback.respond(this, mConnectionId, 202, null);
			}
		} finally {
			if (urlConnection != null) {
				try {
					urlConnection.disconnect();
				} catch (Exception e) {

				}
			}
		}
	}

	/**
	 * Sends mRequestParams as a URL-encoded form body built by Uri.Builder, together with any
	 * caller headers, and skips pairs with an empty key or value. encodeParams only shows whether
	 * any pair survived, because the body itself comes from the builder.
	 */
	private void doHttpConnectionPost_PARAM(String url, int httpMothod) {
		VLog.d(TAG, "--------------doHttpConnectionPost_PARAM-----------");
		HashMap<String, String> params = mRequestParams;
		if (params == null) {
			params = new HashMap<String, String>();
		}
		Uri.Builder builder = new Uri.Builder();

		HashMap<String, String> encodeParams = new HashMap<String, String>();
		Set<Map.Entry<String, String>> entrys = params.entrySet();
		String key;
		String value;
		for (Map.Entry<String, String> entry : entrys) {
			key = entry.getKey();
			value = entry.getValue();
			if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
				continue;
			}
			try {
				key = URLEncoder.encode(key, "UTF-8");
				value = URLEncoder.encode(value, "UTF-8");
				encodeParams.put(key, value);
				// The builder encodes what it is given, so it takes the plain pair.
				builder.appendQueryParameter(entry.getKey(), entry.getValue());
			} catch (Exception e) {
				e.printStackTrace();
				if (mResponedCallback != null && !canceled) {
					mResponedCallback.respond(this, mConnectionId, 201, null);
				}
				return;
			}
		}
		// Example: {a=1, b=x y} gives a=1&b=x%20y, with pairs in map order.
		String queryParams = builder.build().getEncodedQuery();

		HttpURLConnection urlConnection = null;
		DataOutputStream dataOutput;

		String responseString = null;
		try {
			urlConnection = (HttpURLConnection) new URL(url).openConnection();
			urlConnection.setConnectTimeout(TIMEOUT_IN_MILLIONS);
			urlConnection.setReadTimeout(TIMEOUT_IN_MILLIONS);
			urlConnection.setUseCaches(false);
			urlConnection.setDoOutput(true);
			urlConnection.setDoInput(true);
			urlConnection.setRequestProperty("Charset", "UTF-8");
			urlConnection.setRequestProperty("accept-charset", "UTF-8");
			urlConnection.setRequestProperty("connection", "Keep-Alive");
			urlConnection.setRequestProperty("User-Agent","Mozilla/5.0 (Windows; U; Windows NT 5.1; zh-CN; rv:1.9.2) Gecko/20100115 Firefox/3.6");

			// Caller headers are set after the defaults, so one with the same name replaces the
			// default; headers with an empty name or value are skipped.
			if (mHeaderParams != null) {
				Set<Map.Entry<String, String>> headerParamsSet = mHeaderParams.entrySet();
				String headerParamsKey;
				String headerParamsValue;
				Iterator<Map.Entry<String, String>> iterator = headerParamsSet.iterator();
				while ((iterator != null) && iterator.hasNext()) {
					Map.Entry<String, String> entry = iterator.next();
					headerParamsKey = entry.getKey();
					headerParamsValue = entry.getValue();
					if (TextUtils.isEmpty(headerParamsKey) || TextUtils.isEmpty(headerParamsValue)) {
						continue;
					}
					urlConnection.setRequestProperty(headerParamsKey, headerParamsValue);
				}
			}

			dataOutput = new DataOutputStream(urlConnection.getOutputStream());
			// When no pair survived, nothing is written and the POST goes out with an empty body.
			if (!encodeParams.isEmpty()) {
				dataOutput.write(queryParams.getBytes(Charset.forName("UTF-8")));
			}
			dataOutput.flush();
			dataOutput.close();

			int statusCode = urlConnection.getResponseCode();

			if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream is = urlConnection.getInputStream();
				responseString = GzipUtils.getJsonStringFromGZIPInputStream(is);
				if (mResponedCallback != null && !canceled) {
					mResponedCallback.respond(this, mConnectionId, 300, responseString);
				}
			} else {
				VLog.e(TAG, "doHttpClientConnect, status code error, status code is " + statusCode);
				if (mResponedCallback != null && !canceled) {
					mResponedCallback.respond(this, mConnectionId, 202, null);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (mResponedCallback != null && !canceled) {
				mResponedCallback.respond(this, mConnectionId, 202, null);
			}
		} finally {
			if (urlConnection != null) {
				try {
					urlConnection.disconnect();
				} catch (Exception e) {

				}
			}
		}
	}

	/**
	 * Supplies the host app's package name, which becomes the prefix of the from field.
	 */
	private String getPackageName()
	{
		String packageNames = mContext.getPackageName();
		VLog.d(TAG, "packageNames=" + packageNames);

		return packageNames;
	}

}
