package com.evrovan.upd.x1.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import com.evrovan.upd.x1.R;

/**
 * One picture full screen: the small image ("small_imgurl", a URL or a local path) shows at once,
 * the large one ("large_imgurl") replaces it once loaded. A tap closes the screen.
 */
public class ShowBigImgActivity extends Activity {

    private ImageView imageView;
    private ProgressBar loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_show_big_img);
        imageView = (ImageView) findViewById(R.id.iv_image);
        loading = (ProgressBar) findViewById(R.id.loading);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        String small = getIntent().getStringExtra("small_imgurl");
        final String large = getIntent().getStringExtra("large_imgurl");
        if (small != null && small.length() > 0) {
            ImageLoader.getInstance().displayImage(toUri(small), imageView);
        }
        if (large != null && large.length() > 0) {
            loading.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().loadImage(toUri(large), new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    loading.setVisibility(View.GONE);
                    if (loadedImage != null) {
                        imageView.setImageBitmap(loadedImage);
                    }
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    loading.setVisibility(View.GONE);
                }
            });
        }
    }

    /** A local path becomes a file URI; URLs stay as they are. */
    private static String toUri(String url) {
        return url.contains("://") ? url : "file://" + url;
    }
}
