/*
 * Gives no-op bodies to all four load callbacks, letting a subclass override just the ones it
 * uses.
 */
package com.evrovan.upd.x1.libffmpeg;

public class LoadBinaryResponseHandler implements FFmpegLoadBinaryResponseHandler {

    @Override
    public void onSuccess() {
    }

    @Override
    public void onFailure() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onFinish() {
    }
}
