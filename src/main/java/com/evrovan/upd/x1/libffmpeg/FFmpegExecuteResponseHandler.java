package com.evrovan.upd.x1.libffmpeg;

/**
 * Callbacks for one run of the binary. onStart and onFinish come from ResponseHandler.
 */
public interface FFmpegExecuteResponseHandler extends ResponseHandler {

    /**
     * on Success
     *
     * @param message success message, most of the time empty
     */
    public void onSuccess(String message);

    /**
     * on Progress
     *
     * @param message progress message
     */
    public void onProgress(String message);

    /**
     * on Failure
     *
     * @param message failure message
     */
    public void onFailure(String message);

}
