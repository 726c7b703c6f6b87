package com.evmerel.account.base;

/**
 * Answer of an HttpConnect request: 300 with the content on success, 201/202 on failure.
 */
public interface HttpResponed {
	void respond(HttpConnect hc, Object caller, int responcode, String content);
}
