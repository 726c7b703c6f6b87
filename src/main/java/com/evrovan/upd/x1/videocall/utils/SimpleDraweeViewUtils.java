/*
 * Loads images into Fresco SimpleDraweeView widgets and configures the Fresco pipeline those loads
 * run on. initImageLoader has to run first, because every show and showBlur variant goes through
 * Fresco's global pipeline or controller builder. The overloads turn a URL string, Uri, resource
 * id or File into a URI request. Some variants add resizing, cache eviction, animation autoplay or
 * a blur postprocessor. Most of the rest delegate to a more general overload.
 */
package com.evrovan.upd.x1.videocall.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.internal.Supplier;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.DefaultExecutorSupplier;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.decoder.SimpleProgressiveJpegConfig;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;

import jp.wasabeef.fresco.processors.BlurPostprocessor;

public class SimpleDraweeViewUtils {
    /**
     * Mutable public statics; all files under the cache path share these values.
     */
    public static String TAG=SimpleDraweeViewUtils.class.getSimpleName();
    /**
     * Disk cache root on external storage; initImageLoader combines it with IMG_CACHE_NAME as the
     * main disk cache directory.
     */
    public static String IMG_CACHE_PATH = Environment.getExternalStorageDirectory().toString()
            + File.separator + "Teemo" + File.separator + "common" + File.separator;
    public static String IMG_CACHE_NAME = "image";
    /**
     * Used as the blur iteration count when the caller gives none.
     */
    public static int defaultBlurRadius=5;
    /**
     * Created in initImageLoader; null until then.
     */
    private static DefaultExecutorSupplier supplier;

    /**
     * Supplies bitmap memory cache limits; the stored ActivityManager is not used in computing
     * them.
     */
    static class LolipopBitmapMemoryCacheSupplier implements Supplier<MemoryCacheParams> {
        private ActivityManager activityManager;

        public LolipopBitmapMemoryCacheSupplier(ActivityManager activityManager) {
            this.activityManager = activityManager;
        }

        @Override
        public MemoryCacheParams get() {
            // Arguments follow Fresco's order: max total bytes, max entries, max eviction queue
            // bytes, max eviction queue entries, max single entry size. Only the first two are
            // bounded. Lollipop and later allow 56 cached bitmaps, older releases 10.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return new MemoryCacheParams(
                        getMaxCacheSize(),
                        56,
                        Integer.MAX_VALUE,
                        Integer.MAX_VALUE,
                        Integer.MAX_VALUE);
            }
            return new MemoryCacheParams(
                    getMaxCacheSize(),
                    10,
                    Integer.MAX_VALUE,
                    Integer.MAX_VALUE,
                    Integer.MAX_VALUE);
        }

        private int getMaxCacheSize() {
            // Fixed 4 * 1024 * 1024 = 4194304 bytes, whatever the device memory.
            return 1024 * 1024 * 4;
        }
    }

    public static void show(SimpleDraweeView sd, String url) {
        sd.setImageURI(url);
    }

    public static void show(SimpleDraweeView sd, Uri uri) {
        sd.setImageURI(uri);
    }

    public static void show(SimpleDraweeView sd, Uri uri, boolean cache) {
        if(cache){
            sd.setImageURI(uri);
        }else{
            // Fresco's evictFromCache drops the URI from the memory and disk caches, so the next
            // line fetches it again.
            Fresco.getImagePipeline().evictFromCache(uri);
            sd.setImageURI(uri);
        }
    }

    /**
     * ResizeOptions makes the pipeline decode a smaller bitmap close to width by height. Passing
     * the old controller lets Fresco reuse it instead of building a new one.
     */
    public static void show(SimpleDraweeView sd, Uri uri, int width, int height) {
        ImageRequest imageRequest =
                ImageRequestBuilder
                        .newBuilderWithSource(uri)
                        .setResizeOptions(new ResizeOptions(width,height))
                        .build();

        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setOldController(sd.getController())
                .setImageRequest(imageRequest)
                .build();
        sd.setController(controller);
    }

    /**
     * Builds a local resource URI with the resource id as its path, which Fresco resolves to the
     * app's drawable.
     */
    public static void show(SimpleDraweeView sd, int resid) {
        Uri uri = new Uri.Builder()
                .scheme(UriUtil.LOCAL_RESOURCE_SCHEME)
                .path(String.valueOf(resid))
                .build();
        show(sd, uri);
    }

    public static void show(SimpleDraweeView sd, File file) {
        sd.setImageURI(Uri.fromFile(file));
    }

    /**
     * Each showGif variant passes no listener and turns on autoplay so animated images start once
     * loaded.
     */
    public static void showGif(SimpleDraweeView sd, String url) {
        show(sd, url, null, true);
    }
    public static void showGif(SimpleDraweeView sd, int resid) {
        Uri uri = new Uri.Builder()
                .scheme(UriUtil.LOCAL_RESOURCE_SCHEME)
                .path(String.valueOf(resid))
                .build();
        show(sd, uri, null, true);
    }

    public static void showGif(SimpleDraweeView sd, Uri uri) {
        show(sd, uri, null, true);
    }

    /**
     * No old controller is passed, so each call builds a fresh controller. The listener may be
     * null.
     */
    public static void show(SimpleDraweeView sd, String url,ControllerListener controllerListener,boolean autoReplyAnimations) {
        sd.setController(Fresco.newDraweeControllerBuilder()
                .setUri(url)
                .setControllerListener(controllerListener)
                .setAutoPlayAnimations(autoReplyAnimations)
                .build());
    }
    public static void show(SimpleDraweeView sd, Uri uri,ControllerListener controllerListener,boolean autoReplyAnimations) {
        sd.setController(Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setControllerListener(controllerListener)
                .setAutoPlayAnimations(autoReplyAnimations)
                .build());
    }


    public static void showBlur(SimpleDraweeView sd, String url) {
        showBlur(sd, url, defaultBlurRadius);
    }

    /**
     * The string is parsed into a Uri, then a BlurPostprocessor runs on the decoded bitmap; higher
     * iterations blur more. The cast holds because Fresco's default controller builder builds
     * PipelineDraweeController.
     */
    public static void showBlur(SimpleDraweeView sd, String url, int iterations){
        Context context=sd.getContext();
        Uri uri=Uri.parse(url);
        BlurPostprocessor blurPostprocessor = new BlurPostprocessor(context, iterations);
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setPostprocessor(blurPostprocessor)
                .build();

        PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(sd.getController())
                .build();
        sd.setController(controller);
    }

    public static void showBlur(SimpleDraweeView sd, Uri uri) {
        // Uses the literal 5 rather than defaultBlurRadius, so changing that field does not affect
        // this overload.
        showBlur(sd, uri,5 );
    }

    public static void showBlur(SimpleDraweeView sd, Uri uri, Bitmap placeholder){
        // The placeholder is set on the view's hierarchy, so it stays for later loads into the
        // same view. A null bitmap leaves the current placeholder as it is.
        if (placeholder!=null) {
            BitmapDrawable blackBackground = new BitmapDrawable(placeholder);
            sd.getHierarchy().setPlaceholderImage(blackBackground);
        }
        // This overload always blurs with 15 iterations.
        showBlur(sd, uri, 15);
    }

    public static void showBlur(SimpleDraweeView sd, Uri uri, int iterations) {
        Context context=sd.getContext();
        BlurPostprocessor blurPostprocessor = new BlurPostprocessor(context, iterations);
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setPostprocessor(blurPostprocessor)
                .build();

        PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(sd.getController())
                .build();
        sd.setController(controller);
    }

    public static void showBlur(SimpleDraweeView sd, int resid) {
        showBlur(sd, resid, defaultBlurRadius);
    }

     public static void showBlur(SimpleDraweeView sd, int resid, int iterations){
         Context context=sd.getContext();

         BlurPostprocessor blurPostprocessor = new BlurPostprocessor(context, iterations);
         // Builds the request straight from the resource id instead of a hand-made resource URI.
         ImageRequest request = ImageRequestBuilder.newBuilderWithResourceId(resid)
                 .setPostprocessor(blurPostprocessor)
                 .build();

         PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                 .setImageRequest(request)
                 .setOldController(sd.getController())
                 .build();
         sd.setController(controller);
    }

    /**
     * Must run once, before any show call, as Fresco's pipeline does not exist until
     * Fresco.initialize.
     */
    public static void initImageLoader(Context context) {
        SimpleProgressiveJpegConfig pjpegConfig = new SimpleProgressiveJpegConfig();
        DiskCacheConfig diskCacheConfig = DiskCacheConfig.newBuilder(context)
                .setBaseDirectoryPath(new File(IMG_CACHE_PATH))
                .setBaseDirectoryName(IMG_CACHE_NAME)
                .build();

        // The argument is Fresco's CPU core count, which sizes the decode and background thread
        // pools.
        supplier = new DefaultExecutorSupplier(2);

        Fresco.initialize(context, ImagePipelineConfig.newBuilder(context)
                .setProgressiveJpegConfig(pjpegConfig)
                .setMainDiskCacheConfig(diskCacheConfig)
                .setBitmapMemoryCacheParamsSupplier(
                        new LolipopBitmapMemoryCacheSupplier(
                                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)))
                .setDownsampleEnabled(true)
                .setExecutorSupplier(supplier)
                .build());

    }

    /**
     * 加载小图
     *
     * @param sd
     * @param uri
     * @param maxWidth
     * @param maxHeight
     */
    public static void showCompressedImage(SimpleDraweeView sd, Uri uri, int maxWidth, int maxHeight) {
        // Non-positive limits fall back to 100; for example maxWidth 0 and maxHeight 300 give a
        // 100 by 300 target.
        int width = maxWidth <= 0 ? 100 : maxWidth;
        int height = maxHeight <= 0 ? 100 : maxHeight;
        // Ends up as the view's current controller, or null if it has none; either way the builder
        // accepts it.
        DraweeController oldController = null;
        if(sd.getController()!=null){
            oldController = sd.getController();
        }
        ImageRequest imageRequest = ImageRequestBuilder
                        .newBuilderWithSource(uri).setResizeOptions(new ResizeOptions(width, height))
                        .setProgressiveRenderingEnabled(true)
                        .build();

        DraweeController newController = Fresco.newDraweeControllerBuilder()
                .setOldController(oldController)
                .setImageRequest(imageRequest)
                .setAutoPlayAnimations(true)
                .build();
        sd.setController(newController);
    }


}
