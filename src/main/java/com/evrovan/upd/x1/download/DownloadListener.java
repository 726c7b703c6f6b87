package com.evrovan.upd.x1.download;

/**
 * DownloadTempFileThread calls onSuccess with the finished Task, and onFailure with the failed
 * Task, as the only argument.
 */
public interface DownloadListener {

    public void onSuccess(Object... objects);

    public void onFailure(Object... objects);
}
