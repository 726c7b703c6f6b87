package com.evrovan.upd.x1.imageprocess;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.security.MessageDigest;

/**
 * 图片加载（Glide）：普通、圆形、带边框圆形、圆角与模糊显示。
 * "res://drawable/ID" 形式的 Uri 按资源 id 加载。
 */
public class ImageLoader {

    private static final int BLUR_RADIUS = 25;

    private Context context;
    private ImageView imageView;
    private Object model;
    private int placeHolder;
    private int roundedCorner;
    private boolean circleCrop;
    private boolean border;
    private int borderWidth;
    private boolean blur;

    private ImageLoader(Builder builder) {
        this.imageView = builder.imageView;
        this.context = builder.context != null ? builder.context : builder.imageView.getContext();
        this.model = builder.model;
        this.placeHolder = builder.placeHolder;
        this.roundedCorner = builder.roundedCorner;
        this.circleCrop = builder.circleCrop;
        this.border = builder.border;
        this.borderWidth = builder.borderWidth;
        this.blur = builder.blur;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public void load() {
        RequestOptions options = new RequestOptions();
        if (placeHolder != 0) {
            options = options.placeholder(placeHolder).error(placeHolder);
        }
        Transformation<Bitmap> transformation = null;
        if (blur) {
            transformation = new BlurTransformation(context, BLUR_RADIUS);
        } else if (circleCrop && border) {
            transformation = new BorderCircleTransformation(borderWidth);
        } else if (circleCrop) {
            transformation = new CircleCrop();
        } else if (roundedCorner > 0) {
            options = options.transforms(new CenterCrop(), new RoundedCorners(roundedCorner));
        }
        if (transformation != null) {
            options = options.transform(transformation);
        }
        RequestBuilder<?> request = Glide.with(context).load(toModel(model));
        request.apply(options).into(imageView);
    }

    /**
     * Glide 不认识 res:// 形式，取出其中的资源 id
     */
    private static Object toModel(Object model) {
        if (model instanceof Uri && "res".equals(((Uri) model).getScheme())) {
            return Integer.valueOf(((Uri) model).getLastPathSegment());
        }
        return model;
    }

    public static void showImage(Context context, ImageView imageView, String url) {
        newBuilder().with(context).targetImageView(imageView).imageUrl(url).build().load();
    }

    public static void showImage(Context context, ImageView imageView, Uri uri) {
        newBuilder().with(context).targetImageView(imageView).uri(uri).build().load();
    }

    public static void showImage(Context context, ImageView imageView, String url, int placeHolder) {
        newBuilder().with(context).targetImageView(imageView).imageUrl(url).placeHolder(placeHolder).build().load();
    }

    public static void showImage(ImageView imageView, String url, int placeHolder) {
        showImage(imageView.getContext(), imageView, url, placeHolder);
    }

    public static void loadCircler(Context context, ImageView imageView, String url) {
        loadCircler(context, imageView, url, 0);
    }

    public static void loadCircler(Context context, ImageView imageView, String url, int placeHolder) {
        newBuilder().with(context).targetImageView(imageView).imageUrl(url).circleCrop(true)
                .placeHolder(placeHolder).build().load();
    }

    public static void loadCircler(ImageView imageView, String url) {
        loadCircler(imageView.getContext(), imageView, url, 0);
    }

    public static void loadCircler(ImageView imageView, String url, int placeHolder) {
        loadCircler(imageView.getContext(), imageView, url, placeHolder);
    }

    /**
     * @param borderWidth 边框宽度（dp）
     */
    public static void loadCircleWithBolder(Context context, ImageView imageView, String url, float borderWidth) {
        int width = (int) (borderWidth * context.getResources().getDisplayMetrics().density + 0.5f);
        newBuilder().with(context).targetImageView(imageView).imageUrl(url).circleCrop(true)
                .border(true).borderWidth(width).build().load();
    }

    public static void showRounderImage(Context context, ImageView imageView, String url, int placeHolder, int radius) {
        newBuilder().with(context).targetImageView(imageView).imageUrl(url).placeHolder(placeHolder)
                .roundedCorner(radius).build().load();
    }

    public static void showRounderImage(Context context, ImageView imageView, Uri uri, int placeHolder, int radius) {
        newBuilder().with(context).targetImageView(imageView).uri(uri).placeHolder(placeHolder)
                .roundedCorner(radius).build().load();
    }

    public static void showRounderImage(ImageView imageView, String url, int placeHolder, int radius) {
        showRounderImage(imageView.getContext(), imageView, url, placeHolder, radius);
    }

    public static void showBlur(Context context, ImageView imageView, String url) {
        Builder builder = newBuilder().with(context).targetImageView(imageView).imageUrl(url);
        builder.blur = true;
        builder.build().load();
    }

    public static void showBlur(Context context, ImageView imageView, int resId) {
        Builder builder = newBuilder().with(context).targetImageView(imageView);
        builder.model = resId;
        builder.blur = true;
        builder.build().load();
    }

    public static class Builder {
        private Context context;
        private ImageView imageView;
        private Object model;
        private int placeHolder;
        private int roundedCorner;
        private boolean circleCrop;
        private boolean border;
        private int borderWidth;
        private boolean blur;

        public Builder with(Context context) {
            this.context = context;
            return this;
        }

        public Builder with(View view) {
            this.context = view.getContext();
            return this;
        }

        public Builder targetImageView(ImageView imageView) {
            this.imageView = imageView;
            return this;
        }

        public Builder imageUrl(String url) {
            this.model = url;
            return this;
        }

        public Builder uri(Uri uri) {
            this.model = uri;
            return this;
        }

        public Builder placeHolder(int placeHolder) {
            this.placeHolder = placeHolder;
            return this;
        }

        public Builder roundedCorner(int roundedCorner) {
            this.roundedCorner = roundedCorner;
            return this;
        }

        public Builder circleCrop(boolean circleCrop) {
            this.circleCrop = circleCrop;
            return this;
        }

        public Builder border(boolean border) {
            this.border = border;
            return this;
        }

        public Builder borderWidth(int borderWidth) {
            this.borderWidth = borderWidth;
            return this;
        }

        public ImageLoader build() {
            return new ImageLoader(this);
        }
    }

    /**
     * 圆形裁剪并描白边
     */
    private static class BorderCircleTransformation extends BitmapTransformation {
        private final int borderWidth;

        BorderCircleTransformation(int borderWidth) {
            this.borderWidth = borderWidth;
        }

        @Override
        protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
            int size = Math.min(toTransform.getWidth(), toTransform.getHeight());
            int x = (toTransform.getWidth() - size) / 2;
            int y = (toTransform.getHeight() - size) / 2;
            Bitmap square = Bitmap.createBitmap(toTransform, x, y, size, size);
            Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setShader(new BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            float r = size / 2f;
            canvas.drawCircle(r, r, r, paint);
            if (borderWidth > 0) {
                Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                borderPaint.setStyle(Paint.Style.STROKE);
                borderPaint.setColor(Color.WHITE);
                borderPaint.setStrokeWidth(borderWidth);
                canvas.drawCircle(r, r, r - borderWidth / 2f, borderPaint);
            }
            return result;
        }

        @Override
        public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
            messageDigest.update(("BorderCircle" + borderWidth).getBytes());
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof BorderCircleTransformation && ((BorderCircleTransformation) o).borderWidth == borderWidth;
        }

        @Override
        public int hashCode() {
            return ("BorderCircle" + borderWidth).hashCode();
        }
    }
}
