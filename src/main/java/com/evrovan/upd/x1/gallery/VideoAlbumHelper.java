/*
 * Scans MediaStore's external video table on a background task and reports the results to a single
 * IAlbumListener on the main thread. buildImagesBucketList groups .mp4 and .3gp videos by bucket
 * id. Each bucket keeps a full count but only one cover item. getImageListByBucketId lists every
 * matching video in one bucket, with its duration. init must run before either scan, because both
 * query through the ContentResolver it stores. Without external-storage permission, each scan
 * still calls back, but with an empty list.
 */
package com.evrovan.upd.x1.gallery;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.evrovan.tm.commonlib.log.client.Logu;
import com.evrovan.upd.x1.manager.TaskManager;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.PermissionUtils;
import com.evrovan.upd.x1.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class VideoAlbumHelper {
  final String TAG = this.getClass().getSimpleName();
  private static final boolean DEBUG = false;

  Context context;
  /**
   * Created on the first getHelper call and returned on every later one.
   */
  private static VideoAlbumHelper instance;
  private IAlbumListener albumListener;
  ContentResolver cr;
  /**
   * Bound to the main looper, so every listener callback posted through it runs on the UI thread.
   */
  private Handler mainHandler = new Handler(Looper.getMainLooper());

  private VideoAlbumHelper() {
  }

  public static VideoAlbumHelper getHelper() {
    if (instance == null) {
      instance = new VideoAlbumHelper();
    }
    return instance;
  }

  /**
   * 初始化
   * @param con
   */
  public void init(Context con) {
    // Only the first context is kept; later calls leave both context and cr unchanged.
    if (context == null) {
      context = con;
      cr = context.getContentResolver();
    }
  }

  //缩略图
  private String getThumbnail(String id)
  {
    // Stays null when permission is missing or no thumbnail row matches the id.
    String path = null;
    if (PermissionUtils.hasExternalPermission()) {
      String columns[] = new String[]{
              MediaStore.Video.Thumbnails.DATA,
              MediaStore.Video.Thumbnails.VIDEO_ID
      };
      // Matches thumbnail rows by video id and takes the DATA path of the first row returned.
      Cursor cursor = context.getContentResolver().query(
              MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, columns,
              MediaStore.Video.Thumbnails.VIDEO_ID + "=" + id, null, null
      );

      if (cursor != null) {
        if (cursor.moveToFirst()) {
          int pathIndex = cursor.getColumnIndex(
                  MediaStore.Video.Thumbnails.DATA);
          path = cursor.getString(pathIndex);
        }
        cursor.close();
      }
    }
    return path;
  }

  /**
   * 得到图片集
   */
  public void buildImagesBucketList() {
    // Returns at once; the result arrives later through onGetImageBucketDone.
    TaskManager.addBgTask(new Runnable() {
      @Override
      public void run() {
        _buildImagesBucketList();
      }
    });
  }

  void _buildImagesBucketList() {
    // Still calls back, with an empty list, so a waiting screen is not left without an answer.
    if(!PermissionUtils.hasExternalPermission()){
      mainHandler.post(new Runnable() {
        @Override
        public void run() {
          if (albumListener != null) {
            albumListener.onGetImageBucketDone(new ArrayList<ImageBucket>());
          }
        }
      });
      return;
    }

    long startTime = System.currentTimeMillis();
    String columns[] = new String[] {MediaStore.Video.Media._ID, MediaStore.Video.Media.BUCKET_ID,
            MediaStore.Video.Media.ALBUM, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.TITLE,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.BUCKET_DISPLAY_NAME
    };
    // Sorted newest-modified first, so the first row seen for each bucket is its most recent
    // video.
    Cursor cur = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns, null, null, MediaStore.Video.Media.DATE_MODIFIED + " desc");
    final HashMap<String, ImageBucket> result = new HashMap<String, ImageBucket>();
    ImageBucket bucket;
    // An empty table skips the loop, and an empty list is posted.
    if (cur.moveToFirst()) {
      int photoIDIndex = cur.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
      int photoPathIndex = cur.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
      int photoNameIndex = cur.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME);
      int photoTitleIndex = cur.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE);
      int photoSizeIndex = cur.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);
      int bucketDisplayNameIndex = cur.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
      int bucketIdIndex = cur.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_ID);

      // An exception ends the scan early, but the buckets built so far are still posted.
      try {
      do {
        String id = cur.getString(photoIDIndex);
        String imageName = cur.getString(photoNameIndex);
        String path = cur.getString(photoPathIndex);
        String bucketDisplayName = cur.getString(bucketDisplayNameIndex);
        String bucketId = cur.getString(bucketIdIndex);

        // The match is case-sensitive: "a.mp4" passes, "a.MP4" does not.
        if (path != null && (path.endsWith(".mp4") || path.endsWith(".3gp"))) {
          bucket = result.get(bucketId);
          if (bucket == null) {
            bucket = new ImageBucket();
            bucket.id = bucketId;
            result.put(bucketId, bucket);
            bucket.imageList = new ArrayList<ImageItem>();
            bucket.bucketName = bucketDisplayName;
          }
          // Every matching video is counted, but only the first one gets an item. For three videos
          // in one bucket, count is 3 and imageList holds one item: the newest video, with its
          // thumbnail path.
          bucket.count++;
          if(bucket.count == 1){
            ImageItem imageItem = new ImageItem();
            imageItem.imageId = id;
            imageItem.imagePath = path;
            imageItem.thumbnailPath = getThumbnail(id);
            bucket.imageList.add(imageItem);
            Logu.d("name=" + imageName+",thumbnailPath=" + imageItem.thumbnailPath);
          }
        }
      } while (cur.moveToNext());
      } catch (Exception e) {
        LogUtil.e(TAG, "build bucket list exception " + e);
      }
    }
    cur.close();

    long endTime = System.currentTimeMillis();
    LogUtil.e(TAG, "use time: " + (endTime - startTime) + " ms");

    // The list is built from the map's values, so bucket order follows HashMap iteration, not the
    // date sort.
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        if (albumListener != null) {
          albumListener.onGetImageBucketDone(new ArrayList<ImageBucket>(result.values()));
        }
      }
    });
  }

  /**
   * 按照文件夹获取图片列表
   */
  public void getImageListByBucketId(final String buckId) {
    // Returns at once; the items arrive later through onGetImageListByBucketId.
    TaskManager.addBgTask(new Runnable() {
      @Override
      public void run() {
        _getImageListByBucketId(buckId);
      }
    });
  }

  private void _getImageListByBucketId(String buckId) {
    if(!PermissionUtils.hasExternalPermission()){
      mainHandler.post(new Runnable() {
        @Override
        public void run() {
          if (albumListener != null) {
            albumListener.onGetImageListByBucketId(new ArrayList<ImageItem>());
          }
        }
      });
      return;
    }

    long startTime = System.currentTimeMillis();

    String columns[] = new String[] {MediaStore.Video.Media._ID, MediaStore.Video.Media.BUCKET_ID, MediaStore.Video.Media.ALBUM, MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Video.Media.DURATION
    };
    // The bucket id is passed as a bound selection argument for the "bucket_id=?" placeholder.
    Cursor cur = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns, "bucket_id=?", new String[] {buckId}, MediaStore.Video.Media.DATE_MODIFIED + " desc");
    final ArrayList<ImageItem> result = new ArrayList<ImageItem>();
    if (cur != null && cur.moveToFirst()) {
      int photoIDIndex = cur.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
      int photoPathIndex = cur.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
      int photoNameIndex = cur.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME);
      int photoTitleIndex = cur.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE);
      int photoSizeIndex = cur.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);
      int bucketDisplayNameIndex = cur.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
      cur.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_ID);

      do {
        String id = cur.getString(photoIDIndex);
        String path = cur.getString(photoPathIndex);

        if (path != null && (path.endsWith(".mp4") || path.endsWith(".3gp"))) {
          ImageItem imageItem = new ImageItem();
          imageItem.imageId = id;
          imageItem.imagePath = path;
          imageItem.thumbnailPath = getThumbnail(id);
          // The column index is looked up again on every row. The raw DURATION value is stored in
          // videoLength without conversion.
          int duration = cur.getInt(cur.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
          imageItem.videoLength = duration;
          result.add(imageItem);
        }
      } while (cur.moveToNext());
    }
    if (cur != null) {
      cur.close();
    }

    Logu.e("cost time:" + (System.currentTimeMillis() - startTime));

    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        if (albumListener != null) {
          albumListener.onGetImageListByBucketId(result);
        }
      }
    });
  }

  /**
   * Reads the duration metadata from the file at totalPath and returns it in whole seconds. It
   * returns 0 when the metadata is empty or reading fails.
   */
  public int getPlayTime(String totalPath) {
    int totalTime = 0;
    Uri uri = Uri.parse("content://" + totalPath);
    final MediaMetadataRetriever retr = new MediaMetadataRetriever();

    try {
      if (uri != null) {
        retr.setDataSource(totalPath);
      }
      //获取时间
      String duration = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
      if (Utils.isEmpty(duration)) {
        return totalTime;
      }
      // Integer division drops the remainder: "90500" becomes 90.
      totalTime = Integer.parseInt(duration);
      totalTime = totalTime / 1000;
    } catch (Exception e) {
      LogUtil.e("TAG", "MediaMetadataRetriever exception " + e);
    } finally {
      try {
        retr.release();
      } catch (java.io.IOException e) {
        LogUtil.e("TAG", "MediaMetadataRetriever release exception " + e);
      }
    }
    return totalTime;
  }

  /**
   * Only one listener is held, and a new call replaces it. Posted callbacks check it for null just
   * before use.
   */
  public void setAlbumListener(IAlbumListener albumListener) {
    this.albumListener = albumListener;
  }

}
