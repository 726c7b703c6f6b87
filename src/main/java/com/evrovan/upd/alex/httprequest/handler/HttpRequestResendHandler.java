package com.evrovan.upd.alex.httprequest.handler;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.protocol.HttpContext;

/**
 * Decides whether a failed request is sent again: up to 3 tries, never after a protocol error.
 */
public class HttpRequestResendHandler {
	private static final int MAX_EXECUTION_COUNT = 3;

	public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
		if (executionCount >= MAX_EXECUTION_COUNT) {
			return false;
		}
		return !(exception instanceof ClientProtocolException);
	}
}
