/*
 * Stacks a zoomable image view under a crop border view, both filling the layout, and keeps the
 * two in sync. A 20dp horizontal padding is converted to pixels and given to both children. They
 * are measured at a 4:3 box derived from the available width. Clipping is delegated to the zoom
 * view.
 */
package com.evrovan.upd.x1.cropimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;

/**
 * @description 截图布局
 */
public class FeedImageLayout extends RelativeLayout {

    private FeedZoomImageView mZoomImageView;
    private FeedImageBorderView mClipImageView;

    /**
     * 水平边距，构造时由dp换算为px
     */
    private int mHorizontalPadding = 20;

    public FeedImageLayout(Context context, AttributeSet attrs,
                             int defStyle) {
        super(context, attrs, defStyle);
        mZoomImageView = new FeedZoomImageView(context);
        mClipImageView = new FeedImageBorderView(context);

        android.view.ViewGroup.LayoutParams lp = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.addView(mZoomImageView, lp);
        this.addView(mClipImageView, lp);
        // 计算padding的px
        mHorizontalPadding = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, mHorizontalPadding, this.getResources().getDisplayMetrics());

        mZoomImageView.setHorizontalPadding(mHorizontalPadding);
        mClipImageView.setHorizontalPadding(mHorizontalPadding);
    }

    public FeedImageLayout(Context context) {
        this(context, null);
    }

    public FeedImageLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The box height is three quarters of the width, for example 1080 wide gives 810 high.
        int height = width * 3 / 4;

        MeasureSpec.makeMeasureSpec(height, mode);

        mZoomImageView.measure(width, height);
        mClipImageView.measure(width, height);

        // The normal RelativeLayout pass still runs afterwards, using the original specs.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setImageView(Bitmap bitmap) {
        mZoomImageView.setImageBitmap(bitmap);
    }

    public FeedZoomImageView getImageView() {
        return mZoomImageView;
    }

    /**
     * 对外公布设置边距的方法
     */
    public void setHorizontalPadding(int mHorizontalPadding) {
        // The value is stored and passed on as given, without dp conversion.
        this.mHorizontalPadding = mHorizontalPadding;
        mZoomImageView.setHorizontalPadding(mHorizontalPadding);
        mClipImageView.setHorizontalPadding(mHorizontalPadding);
    }

    /**
     * 裁切图片
     */
    public Bitmap clip(int sampleSize) {
        // sampleSize is passed through so the zoom view can relate the on-screen crop to the
        // downsampled decode.
        return mZoomImageView.clip(sampleSize);
    }
}
