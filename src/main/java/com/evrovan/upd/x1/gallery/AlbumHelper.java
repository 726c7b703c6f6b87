/*
 * Loads photo albums and their images from the device's external MediaStore through one shared
 * ContentResolver, which init must set before any query. The two bucket methods run their work on
 * TaskManager background tasks and hand results to the single registered IAlbumListener on the
 * main thread. Bucket loading groups rows by BUCKET_ID and keeps only the newest image of each
 * group as a cover. getMaxImageId and getAlbums run synchronously on the caller's thread and
 * return camera photos by id range. Every query path first checks external storage permission and
 * yields an empty result or -1 without it.
 */
package com.evrovan.upd.x1.gallery;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.evrovan.tm.commonlib.log.client.Logu;
import com.evrovan.upd.x1.manager.TaskManager;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.PermissionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 相像助手类
 *
 */
public class AlbumHelper {
    final String TAG = getClass().getSimpleName();
    Context context;
    ContentResolver cr;

    private static AlbumHelper instance;

    /**
     * Used as the only projection column, so the provider returns the aggregate as column 0 of one
     * row.
     */
    private static final String MAX_ID = "max(_id)";

    private AlbumHelper() {
    }

    /**
     * Lazily created single instance, so all callers share its context, resolver and single
     * listener.
     */
    public static AlbumHelper getHelper() {
        if (instance == null) {
            instance = new AlbumHelper();
        }
        return instance;
    }

    /**
     * 初始化，给的context是application的context
     *
     * @param context
     */
    public void init(Context context) {
        // Only the first call takes effect and later contexts are ignored; until it runs, cr is
        // null and every query would fail.
        if (this.context == null) {
            this.context = context;
            cr = context.getContentResolver();
        }
    }

    /**
     * Returns at once; the result arrives later through onGetImageBucketDone.
     */
    public void buildImagesBucketList() {
        TaskManager.addBgTask(new Runnable() {
            @Override
            public void run() {
                _buildImagesBucketList();
            }
        });
    }

    private void _buildImagesBucketList() {
        // Even without permission the listener gets a callback with an empty list, so a caller
        // waiting for it is always answered.
        if (!(PermissionUtils.hasExternalPermission())) {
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
        String columns[] = new String[]{
                MediaStore.Images.Media._ID
                , MediaStore.Images.Media.BUCKET_ID
                , MediaStore.Images.Media.PICASA_ID
                , MediaStore.Images.Media.DATA
                , MediaStore.Images.Media.DISPLAY_NAME
                , MediaStore.Images.Media.TITLE
                , MediaStore.Images.Media.SIZE
                , MediaStore.Images.Media.BUCKET_DISPLAY_NAME
        };
        // Rows come newest-modified first, so the first row seen for each bucket is its most
        // recently modified image.
        Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
        // One entry per BUCKET_ID, created when that bucket's first row is met.
        final HashMap<String, ImageBucket> result = new HashMap<String, ImageBucket>();
        if (cur != null) {
            if (cur.getCount() > 0) {
                if (cur.moveToFirst()) {
                    int idColumn = cur.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
                    int dataColumn = cur.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    int display_nameColumn = cur.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);
                    int lableColumn = cur.getColumnIndexOrThrow(MediaStore.Images.Media.TITLE);
                    int size = cur.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE);
                    int buckDisColumn = cur.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                    int buckColumn = cur.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID);
                    int picasaColumn = cur.getColumnIndexOrThrow(MediaStore.Images.Media.PICASA_ID);
                    do {
                        String _id = cur.getString(idColumn);
                        String name = cur.getString(display_nameColumn);
                        String path = cur.getString(dataColumn);
                        String buck = cur.getString(buckDisColumn);
                        String bucketId = cur.getString(buckColumn);

                        ImageBucket bucket = result.get(bucketId);

                        if (bucket == null) {
                            bucket = new ImageBucket();
                            bucket.id = bucketId;
                            result.put(bucketId, bucket);
                            LogUtil.e(TAG, "[buildImagesBucketList] add bucketId====" + bucketId + ", name=" + buck);
                            bucket.imageList = new ArrayList<ImageItem>();
                            bucket.bucketName = buck;
                        }
                        // count tallies every image in the bucket, while imageList gets only the
                        // first; a bucket with 5 images ends with count 5 and one cover item.
                        bucket.count++;
                        // 相册里只显示第一张图片
                        if (bucket.count == 1) {
                            ImageItem imageItem = new ImageItem();
                            imageItem.imageId = _id;
                            imageItem.imagePath = path;
                            // One extra thumbnail query per bucket; the path stays null when the
                            // thumbnail table has no row.
                            imageItem.thumbnailPath = getThumbnail(_id);
                            bucket.imageList.add(imageItem);
                            Logu.d("name=" + name + ",thumbnailPath=" + imageItem.thumbnailPath);
                        }

                    } while (cur.moveToNext());
                }
            }
            cur.close();
        }
        long endTime = System.currentTimeMillis();
        LogUtil.d(TAG, "use time: " + (endTime - startTime) + " ms");

        // Bucket order follows the HashMap, not the date order of the rows. The listener field is
        // read when the runnable runs on the main thread, not when it is posted.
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
     * Asynchronous; the images arrive later through onGetImageListByBucketId.
     */
    public void getImageListByBucketId(final String buckId) {
        TaskManager.addBgTask(new Runnable() {
            @Override
            public void run() {
                _getImageListByBucketId(buckId);
            }
        });
    }

    /**
     * 得到原图
     */
    private void _getImageListByBucketId(String buckId) {
        if (!(PermissionUtils.hasExternalPermission())) {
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
        Logu.e("buckid=" + buckId);
        String columns[] = new String[]{
                MediaStore.Images.Media._ID
                , MediaStore.Images.Media.DATA
        };
        // The bucket id is passed as a bound argument rather than joined into the SQL text.
        String where = MediaStore.Images.Media.BUCKET_ID + "=?";
        String[] whereArgs = new String[]{buckId};
        Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                        where, whereArgs,
                        MediaStore.Images.Media.DATE_MODIFIED + " desc");
        final ArrayList<ImageItem> result = new ArrayList<ImageItem>();
        if (cur != null && cur.moveToFirst()) {
            int idColumn = cur.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
            int dataColumn = cur
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            do {
                String _id = cur.getString(idColumn);
                String path = cur.getString(dataColumn);
                ImageItem imageItem = new ImageItem();
                imageItem.imageId = _id;
                imageItem.imagePath = path;
                // Each image costs its own thumbnail query, so time grows with album size; the
                // path may be null.
                imageItem.thumbnailPath = getThumbnail(_id);
                result.add(imageItem);
            } while (cur.moveToNext());
        }
        // Also closes a cursor that was returned but had no rows.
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

    // 获得缩略图
    private String getThumbnail(String image_id) {
        // Returns null when permission is missing or no thumbnail row exists for the id.
        String path = null;
        if (PermissionUtils.hasExternalPermission()) {
            String[] projection = new String[]{MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA};
            String where = MediaStore.Images.Thumbnails.IMAGE_ID + " = ? ";
            String[] whereArgs = new String[]{image_id};
            Cursor cursor = cr.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, projection, where, whereArgs, null);
            try {
                if (cursor != null && cursor.moveToNext()) {
                    path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return path;
    }

    /**
     * Created during field initialisation on the main looper, so every listener callback runs on
     * the UI thread whichever worker posts it.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * A single listener shared by both async loaders; setting a new one replaces the old, and null
     * silences results.
     */
    private IAlbumListener albumListener;

    public void setAlbumListener(IAlbumListener albumListener) {
        this.albumListener = albumListener;
    }

    /**
     * 必须在在子线程中进行
     * 得到相册中最大的ID
     *
     * @return
     */
    public long getMaxImageId() {
        // -1 marks that permission is missing or no row came back.
        long maxId = -1;
        if (PermissionUtils.hasExternalPermission()) {
            String[] projection = {
                    MAX_ID
            };
            Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    maxId = cursor.getLong(0);
                }
                cursor.close();
            }
        }
        return maxId;
    }

    /**
     * 获得满足id范围大小的前3张图片，均为相机照片
     *
     * @param startId 从id到maxId之间或者0到maxId的图片，不含startId本身
     * @param endId
     * @return
     */
    public List<ImageItem> getAlbums(long startId, long endId) {
        // Runs its queries on the calling thread.
        List<ImageItem> albumList = new ArrayList<>();
        if (!PermissionUtils.hasExternalPermission()) {
            return albumList;
        }
        String columns[] = new String[]{
                MediaStore.Images.Media._ID
                , MediaStore.Images.Media.DATA
        };
        String where = MediaStore.Images.Media._ID + " BETWEEN ? AND ? ";
        // For startId 10 and endId 15 the range is 11..15, so startId itself is excluded; when
        // both are 10 the bound stays 10 and id 10 can match; when startId is above endId, BETWEEN
        // matches no rows.
        String[] whereArgs = new String[]{
                String.valueOf((startId < endId ? startId + 1 : startId)),
                String.valueOf(endId)
        };
        // No sort order is given, so rows come in whatever order the provider returns.
        Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, where, whereArgs, null);
        if (cur != null) {
            if (cur.getCount() > 0) {
                cur.moveToFirst();
                do {
                    long id = cur.getLong(cur.getColumnIndex(MediaStore.Images.Media._ID));
                    String path = cur.getString(cur.getColumnIndex(MediaStore.Images.Media.DATA));
                    ImageItem imageItem = new ImageItem();
                    imageItem.imageId = id + "";
                    imageItem.imagePath = path;
                    albumList.add(imageItem);
                } while (cur.moveToNext());
            }
            cur.close();
        }
        // Keeps only items with a non-empty path inside a camera folder.
        for (Iterator iterator = albumList.iterator(); iterator.hasNext(); ) {
            ImageItem imageItem = (ImageItem) iterator.next();
            if (TextUtils.isEmpty(imageItem.imagePath) || !isCameraPath(imageItem.imagePath)) {
                iterator.remove();
            }
        }
        // Reversal then truncation keep the last three items of the provider's order; with 5
        // survivors A..E the result is E, D, C. subList returns a view backed by the reversed
        // list.
        Collections.reverse(albumList);
        if (albumList.size() >= 3) {
            albumList = albumList.subList(0, 3);
        }
        getThumbnails(albumList);
        return albumList;
    }

    private boolean isCameraPath(String path) {
        // Substring test anywhere in the path, against the DCIM folder name or the Chinese camera
        // folder name.
        return path.contains(Environment.DIRECTORY_DCIM) || path.contains("相机");
    }

    private void getThumbnails(List<ImageItem> albumList) {
        for (ImageItem item : albumList) {
            // Falls back to the original path, so each item from getAlbums, whose paths are
            // already non-empty, ends with a displayable thumbnailPath.
            item.thumbnailPath = getThumbnail(item.imageId);
            if (TextUtils.isEmpty(item.thumbnailPath)) {
                item.thumbnailPath = item.imagePath;
            }
        }
    }
}
