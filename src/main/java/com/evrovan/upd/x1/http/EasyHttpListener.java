/*
 * Callback that receives either the parsed result or an error code and message.
 */
package com.evrovan.upd.x1.http;

public interface EasyHttpListener<T> {

    void onSuccess (T t);

    void onFailure(int code,String message);

}
