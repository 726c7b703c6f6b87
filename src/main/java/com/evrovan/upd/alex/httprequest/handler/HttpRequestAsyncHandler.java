/*
 * Runs one HTTP request with retries as an async task and reports the outcome to an
 * HttpRequestCallback. doInBackground repeats the client's execute call and stores the status, the
 * body, or a failure code and message in fields. onPostExecute then reads those fields and chooses
 * what to pass to the callback, so the two phases share state through fields rather than through
 * the task result. An optional ResponseLogEntity, attached before execution with the chainable
 * setter, receives start and stop times, the timeout exception name and the elapsed gap.
 */
package com.evrovan.upd.alex.httprequest.handler;

import com.evrovan.passportsdk.http.ResponseLogEntity;
import com.evrovan.passportsdk.prefs.NetFlowManager;
import com.evrovan.upd.alex.httprequest.core.HttpRequestCallback;
import com.evrovan.upd.alex.os.task.SogouAsyncTask;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class HttpRequestAsyncHandler extends SogouAsyncTask<Object, Object, Object> {
	
	private AbstractHttpClient mClient = null;
	private HttpContext mContext = null;
	private HttpRequestResendHandler mResendHandler = null;
	private HttpRequestCallback mCallback = null;
	private HttpRequestBase mRequest = null;
	private String mException = null;
	private int mMethod = 0;
	private int mCode = 0;
	private int mExecuteCount = 0;
	private boolean mReSend = false;
	private HttpResponse mResponse = null;
	private HttpEntity mEntity = null;
	private String mContent = null;
	private static final String UTF8 = "utf-8";
	
	private ResponseLogEntity mResponseEntity = null;
	
	public HttpRequestAsyncHandler setResponseEntity(ResponseLogEntity entity) {
		mResponseEntity = entity;
		return this;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Object doInBackground(Object... params) {
		// Set to true so the loop runs at least once; after each failure the resend handler
		// decides from the exception and the attempt count whether to go again.
		mReSend = true;
		// The start time is taken once, before the loop, so the gap computed in onPostExecute
		// covers every retry and not only the last attempt.
		if(mResponseEntity != null)
			mResponseEntity.setStartTime(System.currentTimeMillis());
		while(mReSend) {
			mExecuteCount++;
			try {
				mResponse = mClient.execute(mRequest, mContext);
				if(mResponseEntity != null)
					mResponseEntity.setStopTime(System.currentTimeMillis());
				if(mResponse != null) {
					mEntity = mResponse.getEntity();
					if(mEntity != null) {
						mCode = mResponse.getStatusLine().getStatusCode();
						// EntityUtils uses UTF-8 only when the entity declares no charset of its
						// own.
						mContent = EntityUtils.toString(mEntity, UTF8);
						NetFlowManager.getInstance(null).addHttpDown(mResponse.getStatusLine().toString(), 
								 mResponse.getAllHeaders(), mContent);
						mReSend = false;
					} else {
						mCode = -4;
					}
				} else {
					mCode = -3;
				}
				// Any completed execute returns here, including the -3 and -4 cases, so those
				// outcomes are never retried.
				return 0;
			} catch (ConnectTimeoutException e) {
				if(mResponseEntity != null)
					mResponseEntity.setReportException(ConnectTimeoutException.class.getSimpleName());
				mReSend = mResendHandler.retryRequest(e, mExecuteCount, mContext);
				mCode = -15;
				mException = "服务器请求超时";
			} catch (SocketTimeoutException e) {
				if(mResponseEntity != null)
					mResponseEntity.setReportException(SocketTimeoutException.class.getSimpleName());
				mReSend = mResendHandler.retryRequest(e, mExecuteCount, mContext);
				mCode = -15;
				mException = "服务器请求超时";
			} catch (ClientProtocolException e) {
				mReSend = mResendHandler.retryRequest(e, mExecuteCount, mContext);
				mCode = -14;
				mException = "客户端协议异常";
			} catch (IOException e) {
				mReSend = mResendHandler.retryRequest(e, mExecuteCount, mContext);
				mCode = -13;
				mException = "请求错误";
			}
		}
		// Reached only after the resend handler refuses another try, so this stop time marks the
		// end of the last failed attempt.
		if(mResponseEntity != null)
			mResponseEntity.setStopTime(System.currentTimeMillis());
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		if(mResponseEntity != null) {
			mResponseEntity.setTimeGap(mResponseEntity.getStopTime() - mResponseEntity.getStartTime());
		}
		// Example: status 200 passes the body, -3 or -4 pass null, and -13, -14 or -15 pass the
		// stored message.
		if(mCode <= 0) {
			if(mCode <= -10)
				mCallback.onResponse(mCode, mException);
			else
				mCallback.onResponse(mCode, null);
		} else
			mCallback.onResponse(mCode, mContent);
		super.onPostExecute(result);
	}

	/**
	 * 构造http请求回调处理类
	 */
	public HttpRequestAsyncHandler(AbstractHttpClient client, HttpContext context, 
					       HttpRequestCallback callback, HttpRequestBase request, int method) {
		
		mClient = client;
		mContext = context;
		mRequest = request;
		mMethod = method;
		mCallback = callback;
		mResendHandler = new HttpRequestResendHandler();
	}
}
