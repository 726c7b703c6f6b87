/*
 * Lays out a grid of images of up to nine cells in three columns, with one child or a video given
 * special fixed sizes. onMeasure picks cell sizes from the child count and the video flag and
 * dimensions. onLayout places each child by its row and column. The recycle methods grow or shrink
 * the child list to a wanted size. They keep removed ImageViews in a pool and hand them back out
 * before creating new ones, and clear every child when the media type or video orientation
 * changes.
 */
package com.evrovan.upd.x1.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.base.utils.DensityUtil;

import java.util.LinkedList;

public class ImageGridLayout extends ViewGroup {
    private int vSpace;// 上下
    private int hSpace;// 左右
    /**
     * Aspect ratio used when no size is given; onMeasure uses it for the empty grid's height.
     */
    public static final double DEFAULT_ASPECT_RATIO = 0.75;
    /**
     * Set by setAspectRatio, clamped to 0.25–1.3, and read back through getAspectRatio.
     */
    private double value = DEFAULT_ASPECT_RATIO;
    /**
     * ImageViews cut off by recycle(int) wait here to be reused. The pool is emptied when the view
     * is detached.
     */
    private LinkedList<View> mRecycleViews = new LinkedList<View>();
    private boolean isVideo = false;
    private int videoImageWidth;
    private int videoImageHeight;

    public ImageGridLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attribute 0 of the ImageGridLayout styleable is the horizontal gap and attribute 1 the
        // vertical gap. Both default to 0 px.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ImageGridLayout, defStyleAttr, 0);
        hSpace = typedArray.getDimensionPixelSize(0, 0);
        vSpace = typedArray.getDimensionPixelSize(1, 0);
        setDrawingCacheEnabled(true);
        typedArray.recycle();
    }

    public ImageGridLayout(Context context) {
        this(context, null);
    }

    public ImageGridLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Only the first nine children are placed; any beyond that get no layout pass here.
        int childs = getChildCount() > 9 ? 9 : getChildCount();
        if (childs == 1) {
            View childView = getChildAt(0);
            int cl = 0 + childView.getMeasuredWidth();
            int ct = 0 + childView.getMeasuredHeight();
            childView.layout(0, 0, cl, ct);
        } else {
            for (int i = 0; i < childs; i++) {
                View childView = getChildAt(i);
                int cr = childView.getMeasuredWidth();
                int cb = childView.getMeasuredHeight();
                int cc = i % 3;
                int cp = i / 3;
                // Column is i % 3 and row is i / 3. With 100 px cells and a 10 px gap, child 4 is
                // at column 1, row 1, spanning x 110–210.
                int cl = (cc * cr) + 0 + (hSpace * cc);
                int ct = (cp * cb) + 0 + (vSpace * cp);
                childView.layout(cl, ct, (cc + 1) * cr + 0 + (cc * hSpace), (cp + 1) * cb + 0 + (cp * vSpace));
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wd = MeasureSpec.getSize(widthMeasureSpec);// 宽度
        int childs = getChildCount() > 9 ? 9 : getChildCount();
        if (childs == 0) {
            // The height is the width times the default ratio (400 gives 300) and goes into an
            // AT_MOST spec.
            int height = (int) (wd * DEFAULT_ASPECT_RATIO);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
            setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
        } else if (childs == 1) {
            View one = getChildAt(0);
            // A video counts only when both dimensions are positive; otherwise a single child is
            // measured like a still image.
            if (isVideo && videoImageWidth > 0 && videoImageHeight > 0){
                if ((videoImageWidth > videoImageHeight)) {// 宽大于高的横向视频
                    // Landscape video (wider than tall): the height is fixed at 204 dp and the
                    // width follows the parent's spec.
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(DensityUtil.dip2px(204), MeasureSpec.EXACTLY);
                    one.measure(widthMeasureSpec, heightMeasureSpec);
                    setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
                } else {
                    // Portrait or square video: a fixed 218 × 335 dp box.
                    widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(DensityUtil.dip2px(218), MeasureSpec.EXACTLY);
                    heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(DensityUtil.dip2px(335), MeasureSpec.EXACTLY);
                    one.measure(widthMeasureSpec, heightMeasureSpec);
                    setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
                }
            }else {
                // A single image is a 218 dp square. The same spec value is reused for the height
                // bound.
                int a = View.MeasureSpec.makeMeasureSpec(DensityUtil.dip2px(218), MeasureSpec.EXACTLY);
                one.measure(a, a);
                setMeasuredDimension(a, View.MeasureSpec.makeMeasureSpec(a, View.MeasureSpec.AT_MOST));
            }
        } else {
            // Three cells and two gaps fill the width: 340 px with a 10 px gap gives 106 px cells.
            int width = (wd - hSpace * 2) / 3;
            int height = DensityUtil.dip2px(107);
            measureChild(width, height);
            // Rows are rounded up: 5 children need 2 rows, so with 300 px cells and a 10 px gap
            // the grid is 610 px tall.
            int hv = childs % 3 == 0 ? childs / 3 : childs / 3 + 1;
            int hHeight = height * hv + vSpace * (hv - 1);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(hHeight, MeasureSpec.AT_MOST);
            setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Gives every child, including any past the ninth, an exact cell-sized spec.
     */
    private void measureChild(int parentWidth, int parentHeight) {
        int childWidthSpec = MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(parentHeight, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(childWidthSpec, childHeightSpec);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mRecycleViews.clear();
    }

    /**
     * The ratio is newPicHeight divided by newAspectRatio: 600 / 400 = 1.5 is clamped to 1.3. A
     * zero for either input falls back to 0.75.
     */
    public void setAspectRatio(double newAspectRatio, double newPicHeight) {
        if (newAspectRatio == 0 || newPicHeight == 0) {
            value = DEFAULT_ASPECT_RATIO;
        } else {
            value = newPicHeight / newAspectRatio;
            if (value > 1.3) {
                value = 1.3;
            } else if (value < 0.25) {
                value = 0.25;
            }
        }
        invalidate();
    }

    public void setVideoType(boolean isVideo, int videoImageWidth, int videoImageHeight){
        this.isVideo = isVideo;
        this.videoImageWidth = videoImageWidth;
        this.videoImageHeight = videoImageHeight;
    }

    /**
     * Drops all children when switching between video and images, when a video changes between
     * landscape and not, or when the image count changes. Views dropped this way do not go into
     * the pool. It then stores the new type and sizes the child list.
     */
    public void recycle(int size, boolean isVideo, int videoImageWidth, int videoImageHeight) {
        if (isVideo != this.isVideo){// 是否视频的类型不同
            removeAllViews();
        }else {
            if (isVideo){// 同为视频，且长短属性不一致
                boolean isLong = videoImageWidth > videoImageHeight;
                // Compares the new video's orientation with the one stored by the previous call,
                // which is why setVideoType runs only after this check.
                boolean isSmall = this.videoImageWidth > this.videoImageHeight;
                if (isLong != isSmall){
                    removeAllViews();
                }
            }else {
                if (getChildCount() != size) {
                    removeAllViews();
                }
            }
        }
        setVideoType(isVideo,videoImageWidth,videoImageHeight);
        recycle(size);
    }

    /**
     * Trims extra children into the pool or adds children until exactly size remain, then
     * schedules a redraw from any thread.
     */
    public void recycle(int size) {
        int count = getChildCount();
        if (count > size) {
            for (int i = size; i < count; i++) {
                // Every extra child is cast to ImageView, so this path expects the children to be
                // ImageViews. forceLayout makes a reused view measure again.
                ImageView childView = (ImageView) getChildAt(i);
                childView.forceLayout();
                mRecycleViews.add(childView);
            }
            removeViews(size, count - size);
        } else if (count < size) {
            for (int i = count; i < size; i++) {
                View childView;
                int cc = mRecycleViews.size();
                if (cc > 0) {
                    // Reuses the oldest pooled view first and creates a new ImageView only when
                    // the pool is empty.
                    childView = mRecycleViews.get(0);
                    mRecycleViews.remove(0);
                } else {
                    childView = new ImageView(getContext());
                }
                addView(childView);
            }
        }
        postInvalidate();
    }

    public double getAspectRatio() {
        return value;
    }
}
