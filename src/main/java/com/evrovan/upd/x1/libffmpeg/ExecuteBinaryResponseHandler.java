/*
 * Provides empty bodies for every FFmpegExecuteResponseHandler callback, so a subclass overrides
 * only the events it needs.
 */
package com.evrovan.upd.x1.libffmpeg;

public class ExecuteBinaryResponseHandler implements FFmpegExecuteResponseHandler {

    @Override
    public void onSuccess(String message) {}

    @Override
    public void onProgress(String message) {}

    @Override
    public void onFailure(String message) {}

    @Override
    public void onStart() {}

    @Override
    public void onFinish() {}
}
