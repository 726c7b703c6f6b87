/*
 * Extends HttpListener with a third callback, onError, taking variadic results.
 */
package com.evrovan.upd.x1.dataManager;

public interface HttpListeners extends HttpListener {
    //错误回调 result:返回的内容
    public abstract void onError(Object... result);
}
