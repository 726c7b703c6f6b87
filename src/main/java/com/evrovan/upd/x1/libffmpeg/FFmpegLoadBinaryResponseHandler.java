/*
 * Adds argument-less success and failure callbacks to the start and finish ones of
 * ResponseHandler.
 */
package com.evrovan.upd.x1.libffmpeg;

public interface FFmpegLoadBinaryResponseHandler extends ResponseHandler {

    /**
     * on Success
     */
    public void onSuccess();

    /**
     * on Failure
     */
    public void onFailure();

}
