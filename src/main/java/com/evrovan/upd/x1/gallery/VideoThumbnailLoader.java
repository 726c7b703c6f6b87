/*
 * Loads video thumbnails asynchronously through one shared instance and hands each result to a
 * ThumbnailListener on the UI thread. Each display call starts a ThumbnailLoadTask on the
 * AsyncTask thread pool. The task first looks in Universal Image Loader's memory cache, under the
 * key url plus "_". On a miss it grabs the frame at 1 µs with MediaMetadataRetriever, then falls
 * back to a MINI_KIND thumbnail, and caches whatever it gets. When asked, it also writes the
 * bitmap as a PNG under the app's external DCIM folder.
 */
package com.evrovan.upd.x1.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrovan.upd.x1.app.AppContext;
import com.evrovan.upd.x1.utils.Files;
import com.evrovan.upd.x1.utils.ImageUtil;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.PermissionUtils;
import com.evrovan.upd.x1.utils.Utils;

import java.util.HashMap;

public class VideoThumbnailLoader {

  private static VideoThumbnailLoader ins = new VideoThumbnailLoader();

  public static VideoThumbnailLoader getIns() {
    return ins;
  }

  /**
   * Shared with the image loader's own memory cache, so entries here compete with its other images
   * for space.
   */
  private MemoryCache mMCache;
  /**
   * Every task constructor overwrites this shared field, so concurrent tasks all use the most
   * recently passed context.
   */
  private Context mContext;

  private VideoThumbnailLoader() {
    mMCache = ImageLoader.getInstance().getMemoryCache();
  }

  public void display(String url, ImageView iv, int width, int height, boolean cache, Context context, ThumbnailListener thumbnailListener) {
    // Tasks run in parallel on the thread pool, so completions can arrive in any order.
    new ThumbnailLoadTask(url, iv, width, height, thumbnailListener, cache, context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  private static final String TAG = "VideoThumbnailLoader";

  /**
   * Makes a thumbnail of the given kind, then scales it to width×height, recycling the unscaled
   * bitmap.
   */
  private Bitmap getVideoThumbnail(String path, int width, int height, int kind) {
    Bitmap bitmap = null;
    // 获取视频的缩略图
    bitmap = ThumbnailUtils.createVideoThumbnail(path, kind);
    bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    return bitmap;
  }

  private class ThumbnailLoadTask extends AsyncTask<Void, Void, Bitmap> {
    private String url;
    private ImageView iv;
    private ThumbnailListener thumbnailListener;
    private int width;
    private int height;
    private boolean cache;

    public ThumbnailLoadTask(String url, ImageView iv, int width, int height, ThumbnailListener thumbnailListener, boolean cache, Context context) {
      this.url = url;
      this.iv = iv;
      this.width = width;
      this.height = height;
      this.thumbnailListener = thumbnailListener;
      this.cache = cache;
      mContext=context;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {

      Bitmap bitmap = null;
      if (!TextUtils.isEmpty(url)) {
        String mCacheName = getMemoryKey(url);
        bitmap = mMCache.get(mCacheName);// 取缓存
        // A recycled bitmap left in the cache is treated as a miss and rebuilt.
        if (bitmap == null || bitmap.isRecycled()) {
          // A frame at 1 µs is tried first; the platform MINI_KIND thumbnail is the fallback when
          // that yields null.
          bitmap = getVideoThumbnail(width, height, 1, url);
          if (null == bitmap) {
            LogUtil.e("VideoThumbnailLoader", "public_thumbnail getVideoThumbnail fail");
            bitmap = getVideoThumbnail(url, width, height, MediaStore.Video.Thumbnails.MINI_KIND);
          }
          if (bitmap != null) {
            mMCache.put(mCacheName, bitmap);// 压进缓存
          }
        }
        // Saving runs after memory-cache hits as well as misses, so the PNG is rewritten on every
        // call with cache set.
        if (cache && bitmap != null) {// 存到本地
          if (Utils.getSDAvailableSize() > 0 && PermissionUtils.hasExternalPermission()) {
            ImageUtil.saveImages(AppContext.getContext().getExternalFilesDir(Environment.DIRECTORY_DCIM).getPath() + "/" + Files.getFileName(url) + ".png", bitmap);
          }
        }
      }
      return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
      super.onPostExecute(result);
      // Called even when result is null, so listeners must handle a missing thumbnail.
      thumbnailListener.onThumbnailLoadCompleted(url, iv, result);
    }
  }

  public interface ThumbnailListener {
    void onThumbnailLoadCompleted(String url, ImageView iv, Bitmap thumbnail);
  }

  /**
   * Key is the whole url plus "_". Example: "/sdcard/DCIM/a.mp4" gives "/sdcard/DCIM/a.mp4_".
   */
  private String getMemoryKey(String url) {
    return url + "_";
  }

  /**
   * Strips the text from the last dot on: "clip.mp4" gives "clip", "a.b.mp4" gives "a.b", and
   * "noext" comes back unchanged.
   */
  public String getFileNameNoEx(String filename) {
    if ((filename != null) && (filename.length() > 0)) {
      int dot = filename.lastIndexOf('.');
      if ((dot > -1) && (dot < (filename.length()))) {
        return filename.substring(0, dot);
      }
    }
    return filename;
  }

  /**
   *
   *  获取视频帧图
   * @param frameAtTimeUs 取帧的时间点（微秒）
   * @param url    视频 的 url
   * @return Bitmap 对象
   *
   *
   */
  public Bitmap getVideoThumbnail(int width, int height, long frameAtTimeUs, String url) {
    Bitmap bitmap = null;
    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    try {
      // http(s) URLs are opened with an empty header map. Anything else is parsed as a Uri and
      // opened through mContext.
      if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH && url.startsWith("http")) {
        retriever.setDataSource(url, new HashMap());
      } else {
        retriever.setDataSource(mContext, Uri.parse(url));
      }
      String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

      // A missing duration makes parseLong throw NumberFormatException, an
      // IllegalArgumentException. That is caught below, so no frame is taken and null is returned.
      long duration_time = Long.parseLong(duration);
      // OPTION_CLOSEST asks for the frame closest to the time, not only the nearest sync frame.
      bitmap = retriever.getFrameAtTime(frameAtTimeUs, MediaMetadataRetriever.OPTION_CLOSEST);
      LogUtil.e("VideoThumbnailLoader", "bitmap.getwidth===" + bitmap.getWidth() + ", bitmap.getheight===" + bitmap.getHeight());
    } catch (IllegalArgumentException ex) {
      ex.printStackTrace();
    } catch (RuntimeException ex) {
      ex.printStackTrace();
    } finally {
      try {
        retriever.release();
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
    return bitmap;
  }
  /**
   * Returns whatever the cache holds for the key, without the recycled check that the load task
   * applies.
   */
  public Bitmap getFromCache(String url) {
    if (!TextUtils.isEmpty(url)) {
      String mCacheName = getMemoryKey(url);
      Bitmap bitmap = mMCache.get(mCacheName);
      if (bitmap != null) {
        return bitmap;
      }
    }
    return null;
  }

}
