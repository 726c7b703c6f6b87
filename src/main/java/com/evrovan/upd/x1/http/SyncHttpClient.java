package com.evrovan.upd.x1.http;

/**
 * The library's synchronous client: a request runs on the calling thread and its handler is
 * called before post returns. onRequestFailed gives the text a failed request stands for.
 */
public abstract class SyncHttpClient extends com.loopj.android.http.SyncHttpClient {

    public abstract String onRequestFailed(Throwable error, String rawJsonResp);
}
