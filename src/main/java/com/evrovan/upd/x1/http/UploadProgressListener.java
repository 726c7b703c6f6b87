/*
 * Callback reporting current and total byte counts plus a done flag.
 */
package com.evrovan.upd.x1.http;

public interface UploadProgressListener {
    void onProgress(long currentBytesCount, long totalBytesCount, boolean done);
}
