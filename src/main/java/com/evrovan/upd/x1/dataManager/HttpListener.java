/*
 * Callback pair for the async HTTP helpers: success values or failure details.
 */
package com.evrovan.upd.x1.dataManager;

public interface HttpListener {
    //成功回调  result:返回的内容
    public abstract void onSuccess(Object... result);

    //失败回调  result:返回失败时携带的信息
    public abstract void onFailure(Object... result);
}
