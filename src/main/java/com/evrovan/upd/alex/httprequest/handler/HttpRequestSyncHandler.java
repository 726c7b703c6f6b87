/*
 * Runs one HTTP request with retries on the calling thread and reports to an HttpRequestCallback
 * before execute returns. An attempt that completes delivers either the status and decoded body or
 * a negative code, then returns at once. A thrown exception is logged, printed and passed to the
 * resend handler, which decides from the attempt count whether to loop again. When retries stop,
 * the last failure's code and message go to the callback, so each normal return from execute makes
 * exactly one callback call.
 */
package com.evrovan.upd.alex.httprequest.handler;

import com.evrovan.passportsdk.log.LogManager;
import com.evrovan.passportsdk.util.LogUtil;
import com.evrovan.upd.alex.httprequest.core.HttpRequestCallback;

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

public class HttpRequestSyncHandler {
	
	private AbstractHttpClient mClient = null;
	private HttpContext mContext = null;
	private HttpRequestResendHandler mReSendHandler = null;
	private HttpRequestCallback mCallback = null;
	private HttpRequestBase mRequest = null;
	private String mException = null;
	private int	mExceptionCode = 0;
	private int mMethod = 0;
	private int mExecuteCount = 0;
	private boolean mReSend = false;
	private HttpResponse mResponse = null;
	private HttpEntity mEntity = null;
	
	private static final String UTF8 = "utf-8";
	
	/**
	 * 构造http请求回调处理类
	 */
	public HttpRequestSyncHandler(AbstractHttpClient client, HttpContext context, 
					       HttpRequestCallback callback, HttpRequestBase request, int method) {
		
		mClient = client;
		mContext = context;
		mRequest = request;
		mMethod = method;
		mCallback = callback;
		mReSendHandler = new HttpRequestResendHandler();
	}
	
	public void execute() {
		
		mReSend = true;
		// The attempt count lives in a field and is not reset here, so it keeps growing across
		// repeated execute calls on the same instance.
		while(mReSend) {
			mExecuteCount ++ ;
			try {
				mResponse = mClient.execute(mRequest, mContext);
				if(mResponse != null) {
					mEntity = mResponse.getEntity();
					if(mEntity != null) {
						mCallback.onResponse(mResponse.getStatusLine().getStatusCode(), 
											 EntityUtils.toString(mEntity, UTF8));
						mReSend = false;
					} else {
						// A response with no entity reports -4, and a null response reports -3;
						// both return without retrying.
						mCallback.onResponse(-4, null);
					}
				} else {
					mCallback.onResponse(-3, null);
				}
				return;
			} catch (ConnectTimeoutException e) {
				if(e != null)
					LogManager.getInstance(null).addException(e.getMessage(), LogUtil.getExceptionInfo(e));
				mReSend = mReSendHandler.retryRequest(e, mExecuteCount, mContext);
				e.printStackTrace();
				mExceptionCode = -15;
				mException = "服务器请求超时";
			} catch (SocketTimeoutException e) {
				if(e != null)
					LogManager.getInstance(null).addException(e.getMessage(), LogUtil.getExceptionInfo(e));
				mReSend = mReSendHandler.retryRequest(e, mExecuteCount, mContext);
				e.printStackTrace();
				mExceptionCode = -15;
				mException = "服务器请求超时";
			} catch (ClientProtocolException e) {
				if(e != null)
					LogManager.getInstance(null).addException(e.getMessage(), LogUtil.getExceptionInfo(e));
				mReSend = mReSendHandler.retryRequest(e, mExecuteCount, mContext);
				e.printStackTrace();
				mExceptionCode = -14;
				mException = "客户端协议异常";
			} catch (IOException e) {
				if(e != null)
					LogManager.getInstance(null).addException(e.getMessage(), LogUtil.getExceptionInfo(e));
				mReSend = mReSendHandler.retryRequest(e, mExecuteCount, mContext);
				e.printStackTrace();
				mExceptionCode = -13;
				mException = "请求错误";
			}
		}
		// Reached only once the resend handler refuses another try, and carries the code and
		// message from the last failure.
		mCallback.onResponse(mExceptionCode, mException);
	}
}
