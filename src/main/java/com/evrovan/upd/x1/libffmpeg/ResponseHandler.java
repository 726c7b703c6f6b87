package com.evrovan.upd.x1.libffmpeg;

/**
 * Package-private, so outside callers reach it only through the public sub-interfaces.
 */
interface ResponseHandler {

    /**
     * on Start
     */
    void onStart();

    /**
     * on Finish
     */
    void onFinish();
}
