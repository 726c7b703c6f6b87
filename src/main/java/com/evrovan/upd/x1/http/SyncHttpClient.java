package com.evrovan.upd.x1.http;

/**
 * android-async-http的同步客户端：回调在发请求的线程里执行
 */
public class SyncHttpClient extends com.loopj.android.http.SyncHttpClient {

    /**
     * 请求失败时可给出代替的返回内容，默认没有
     */
    public String onRequestFailed(Throwable error, String rawJsonResp) {
        return null;
    }
}
