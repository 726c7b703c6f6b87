package com.evrovan.upd.alex.httprequest.core;

/**
 * Answer of an http request: the status code and body, or a code <= 0 with an error text.
 */
public interface HttpRequestCallback {
	void onResponse(int code, String content);
}
