/*
 * Callback contract through which AlbumHelper delivers its asynchronous album and image results on
 * the main thread.
 */
package com.evrovan.upd.x1.gallery;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取本机所有相册的接口
 */
public interface IAlbumListener {
    public void onGetImageBucketDone(List<ImageBucket> bucketList);

    public void onGetImageListByBucketId(ArrayList<ImageItem> itemList);
}
