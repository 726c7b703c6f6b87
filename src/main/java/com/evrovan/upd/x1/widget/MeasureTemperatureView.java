/*
 * Draws a circular gauge that keeps moving: an outer ring, a sweep-gradient band that turns a few
 * degrees every frame, 120 white tick marks over the band, a thin inner rail, a white wedge over
 * the bottom quarter and an arrow bitmap at the top. Sizes and paints are set up once the view
 * gets its size, and onDraw schedules the next frame itself. The show* methods swap the band
 * gradient and ring color at once, the animTo* methods fade to them over a second, and
 * setStateInit restores the starting colors.
 */
package com.evrovan.upd.x1.widget;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.evrovan.tm.commonlib.log.client.Logu;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.base.utils.DensityUtil;

public class MeasureTemperatureView extends ImageView {
    //外圆
    private final int outCircleColorInit = 0x10FFFFFF;
    /**
     * Outer ring colors for each state, all opaque; the initial color above has an alpha of only
     * 0x10, so the ring starts almost transparent.
     */
    private final int outCircleColorLowFever = 0xFFFB9800;
    private final int outCircleColorHighFever = 0xFFF10000;
    private final int outCircleColorLow = 0xFF2E5BFF;
    private final int outCircleColorNormal = 0xFF49C200;
    private final int outCircleColorNotHuman = 0xFF393939;
    //刻度线
    private final String tickLineColor = "#ffffff";
    //刻度线宽度
    private int tickLineWidth;
    //渐变圆环颜色
    private final int[] arcColorsInit = {0xFFFF0000, 0xFF0015A9, 0xFF1ABB00, 0xFFF7CC01, 0xFFFF0000};
    /**
     * Five-stop band gradients, spaced evenly by SweepGradient because no positions are passed;
     * each array repeats its first color as its last, so there is no seam where the sweep wraps at
     * 0 degrees.
     */
    public static final int[] arcColorsLowFever = {0xFF412513, 0xFF412513, 0xFF24180A, 0xFF24180A, 0xFF412513};
    private final int[] arcColorsHighFever = {0xFF411313, 0xFF411313, 0xFF3F1110, 0xFF3F1110, 0xFF411313};
    private final int[] arcColorsLow = {0xFF132A41, 0xFF132A41, 0xFF0C2333, 0xFF0C2333, 0xFF132A41};
    private final int[] arcColorsNormal = {0xFF244113, 0xFF244113, 0xFF11240A, 0xFF11240A, 0xFF244113};
    private final int[] arcColorsNotHuman = {0xFF393939, 0xFF393939, 0xFF262626, 0xFF262626, 0xFF393939};
    /**
     * Every center point uses mWidth / 2 and mHeight / 2 but the radii come from mWidth alone, so
     * the layout assumes a square view.
     */
    private int mWidth, mHeight;
    //Padding
    private int padding;
    //刻度padding
    private int tickPadding;
    //刻度线及扇形Paint
    private Paint mTickLinePaint;
    //刻度线
    private int tickLineLength;
    //指示图标
    private Paint mBitmapPaint;
    //画内圈
    private int innerRailRadius;
    private Paint mInnerRailCirclePaint;
    //画渐变圆环
    private Paint mTickCirclePaint;
    //画外圈
    private Paint mOutCirclePaint;

    /**
     * Current state colors; init builds the paints from them, animColors fades from them and
     * setStateInit resets them.
     */
    private int[] arcColors = arcColorsInit;
    private int outCircleColor = outCircleColorInit;

    private float angle;
    private Bitmap indicatorBitmap;
    /**
     * Becomes true once onSizeChanged has built the paints; animColors and setStateInit return
     * early before that, while the paints are still null.
     */
    private boolean inited = false;

    private static final long ANIM_COLOR_TIME = 1000;


    public MeasureTemperatureView(Context context) {
        this(context, null);
    }

    public MeasureTemperatureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MeasureTemperatureView(Context context, AttributeSet attrs,
                                  int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();
        padding = DensityUtil.dip2px(1f);
        tickPadding = DensityUtil.dip2px(1f);
        tickLineLength = DensityUtil.dip2px(18f);
        tickLineWidth = DensityUtil.dip2px(1f);
        // The inner rail sits two tick lengths inside the edge: for a 300 px wide view with 1 px
        // padding and 18 px ticks, the radius is 150 - 1 - 36 = 113.
        innerRailRadius = mWidth / 2 - tickPadding - tickLineLength * 2;
        indicatorBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.arrow_green_press);
        // init must follow the size fields above, because it reads the stroke widths and the view
        // center.
        init();
        inited = true;
    }

    private void init() {
        //刻度线画笔
        mTickLinePaint = new Paint();
        mTickLinePaint.setStrokeWidth(tickLineWidth);//设置线条宽度px
        mTickLinePaint.setColor(Color.parseColor(tickLineColor));// 设置画笔颜色
        mTickLinePaint.setAntiAlias(true);//抗锯齿
        mTickLinePaint.setStyle(Paint.Style.FILL);//设置填充
        //指示图标画笔
        mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBitmapPaint.setFilterBitmap(true);
        mBitmapPaint.setDither(true);
        //画内圈
        mInnerRailCirclePaint = new Paint();
        mInnerRailCirclePaint.setStrokeWidth(DensityUtil.dip2px(1f));//设置线条宽度px
        mInnerRailCirclePaint.setColor(Color.parseColor("#90C5C5C5"));// 设置画笔颜色
        mInnerRailCirclePaint.setAntiAlias(true);//抗锯齿
        mInnerRailCirclePaint.setStyle(Paint.Style.STROKE);//设置非填充
        //画渐变圆环
        mTickCirclePaint = new Paint();
        mTickCirclePaint.setStrokeWidth(tickLineLength);//设置线条宽度px
        mTickCirclePaint.setAntiAlias(true);//抗锯齿
        mTickCirclePaint.setStyle(Paint.Style.STROKE);//设置非填充
        // The gradient is centered on the view, so when drawTickCircle rotates the canvas around
        // that same point, the colors spin in place.
        SweepGradient mSweepGradient = new SweepGradient(mWidth / 2, mHeight / 2, arcColors, null);
        mTickCirclePaint.setShader(mSweepGradient);
        //画外圈
        mOutCirclePaint = new Paint();
        mOutCirclePaint.setStrokeWidth(DensityUtil.dip2px(1f));//设置线条宽度px
        mOutCirclePaint.setStyle(Paint.Style.STROKE);//设置非填充
        mOutCirclePaint.setColor(outCircleColor);// 设置画笔颜色
        mOutCirclePaint.setAntiAlias(true);//抗锯齿
    }


    @Override
    protected void onDraw(Canvas canvas) {
        drawOutCircle(canvas);
        drawTickCircle(canvas);
        drawScale(canvas);
        drawInnerRailCircle(canvas);
        drawArc(canvas);
        drawIndicatorIcon(canvas);
        // Asks for the next frame after 5 ms, so onDraw runs as a continuous loop that drives the
        // band's rotation.
        this.postInvalidateDelayed(5);
    }

    private void drawIndicatorIcon(Canvas canvas) {
        Rect src = new Rect(0, 0, indicatorBitmap.getWidth(), indicatorBitmap.getHeight());
        // Centers the bitmap horizontally at its natural size, with its top edge at tickPadding +
        // 2 * tickLineLength, which in a square view is the top of the inner rail.
        Rect dst = new Rect(mWidth / 2 - indicatorBitmap.getWidth() / 2, tickPadding + tickLineLength * 2, mWidth / 2 + indicatorBitmap.getWidth() / 2, tickPadding + tickLineLength * 2 + indicatorBitmap.getHeight());
        canvas.drawBitmap(indicatorBitmap, src, dst, mBitmapPaint);
    }

    private void drawInnerRailCircle(Canvas canvas) {
        canvas.drawCircle(mWidth / 2, mHeight / 2, innerRailRadius, mInnerRailCirclePaint);
    }

    private void drawArc(Canvas canvas) {
        final RectF oval = new RectF(0, 0, mWidth, mHeight);
        // Fills a wedge from 45 to 135 degrees, measured clockwise from three o'clock, with
        // useCenter true, so it covers the bottom quarter of everything drawn before it.
        canvas.drawArc(oval, 45, 90, true, mTickLinePaint);
    }

    private void drawOutCircle(Canvas canvas) {
        canvas.drawCircle(mWidth / 2, mHeight / 2, mWidth / 2 - padding, mOutCirclePaint);
    }


    //画旋转的渐变圆环
    private void drawTickCircle(Canvas canvas) {
        canvas.save();
        // Adds 4 degrees each frame, so a full turn takes 90 frames.
        angle = (angle + 4) % 360;
        canvas.rotate(angle, mWidth / 2, mHeight / 2);
        // The radius is the middle of the tick band: with a stroke of tickLineLength, the ring
        // spans the same radial band the tick marks cover.
        canvas.drawCircle(mWidth / 2, mHeight / 2, mWidth / 2 - tickLineLength / 2 - tickPadding, mTickCirclePaint);
        canvas.restore();
    }

    //画刻度
    private void drawScale(Canvas canvas) {
        // Draws 120 marks and turns the canvas 3 degrees after each one; 120 * 3 = 360, so the
        // canvas ends back where it started.
        for (int i = 0; i < 120; i++) {
            //线条短
            Path path = new Path();
            // Each mark is a trapezoid at the top edge, about 4 dp wide outside and 3.6 dp inside,
            // reaching down to tickPadding + tickLineLength.
            path.moveTo(mWidth / 2 - DensityUtil.dip2px(2f), tickPadding - 1);
            path.lineTo(mWidth / 2 + DensityUtil.dip2px(2f), tickPadding - 1);
            path.lineTo(mWidth / 2 + DensityUtil.dip2px(1.8f), tickPadding + tickLineLength);
            path.lineTo(mWidth / 2 - DensityUtil.dip2px(1.8f), tickPadding + tickLineLength);
            path.close();
            canvas.drawPath(path, mTickLinePaint);
            //整个画布向右旋转一个刻度角度
            canvas.rotate(3, mWidth / 2, mWidth / 2);
        }
    }


    /**
     * Fades the band and the ring from their current colors to the given ones over ANIM_COLOR_TIME
     * ms; arcColorsEnd needs at least five entries.
     */
    private void animColors(final int[] arcColorsEnd, final int outCircleColorEnd) {
        if (!inited) {
            Logu.e("MeasureTemperatureView not inited");
            return;
        }
        // The start colors are captured once, so each update blends from the same starting point.
        final int[] arcColorsStart = arcColors;
        // One buffer is refilled on every update and becomes arcColors, so a later animation
        // starts from wherever this one has reached.
        final int[] arcColorsCurr = new int[5];

        //设置一个从0到1的浮点动画
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0F, 1F);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float currentFraction = (float) animation.getAnimatedValue();
                for (int i = 0; i < 5; i++) {
                    arcColorsCurr[i] = getMiddleColor(currentFraction, arcColorsStart[i], arcColorsEnd[i]);
                }
                // This is a reference comparison, so the field switches to the buffer only on the
                // first update.
                if (arcColors != arcColorsCurr) {
                    arcColors = arcColorsCurr;
                }
                SweepGradient mSweepGradient = new SweepGradient(mWidth / 2, mHeight / 2, arcColors, null);
                mTickCirclePaint.setShader(mSweepGradient);
                // Unlike the band, the ring blends from its value at the previous update, so each
                // step covers a fraction of the remaining gap.
                outCircleColor = getMiddleColor(currentFraction, outCircleColor, outCircleColorEnd);
                mOutCirclePaint.setColor(outCircleColor);
            }
        });
        valueAnimator.setDuration(ANIM_COLOR_TIME);
        valueAnimator.start();

    }

    /**
     * Sets only the paints and leaves the arcColors and outCircleColor fields unchanged.
     */
    private void showColors(int[] arcColorArray, int outCircleColor) {
        SweepGradient mSweepGradient = new SweepGradient(mWidth / 2, mHeight / 2, arcColorArray, null);
        mTickCirclePaint.setShader(mSweepGradient);
        mOutCirclePaint.setColor(outCircleColor);
    }

    /**
     * ArgbEvaluator blends each channel; fraction 0 gives startValue and 1 gives endValue.
     */
    public static int getMiddleColor(float fraction, int startValue, int endValue) {
        return (int) new ArgbEvaluator().evaluate(fraction, startValue, endValue);
    }


    public void showNormal() {
        showColors(arcColorsNormal, outCircleColorNormal);
    }

    public void showLowFever() {
        showColors(arcColorsLowFever, outCircleColorLowFever);
    }

    public void showHighFever() {
        showColors(arcColorsHighFever, outCircleColorHighFever);
    }

    public void showLow() {
        showColors(arcColorsLow, outCircleColorLow);
    }

    public void showNotHuman() {
        showColors(arcColorsNotHuman, outCircleColorNotHuman);
    }

    /**
     * Each animTo* method fades to the same colors as its show* counterpart.
     */
    public void animToNormal() {
        animColors(arcColorsNormal, outCircleColorNormal);
    }

    public void animToLowFever() {
        animColors(arcColorsLowFever, outCircleColorLowFever);
    }

    public void animToHighFever() {
        animColors(arcColorsHighFever, outCircleColorHighFever);
    }

    public void animToLow() {
        animColors(arcColorsLow, outCircleColorLow);
    }

    public void animToNotHuman() {
        animColors(arcColorsNotHuman, outCircleColorNotHuman);
    }

    /**
     * Resets the state fields as well as the paints, so the next animation fades from the initial
     * colors.
     */
    public void setStateInit() {
        if (!inited) {
            Logu.e("MeasureTemperatureView not inited");
            return;
        }
        arcColors = arcColorsInit;
        outCircleColor = outCircleColorInit;
        SweepGradient mSweepGradient = new SweepGradient(mWidth / 2, mHeight / 2, arcColors, null);
        mTickCirclePaint.setShader(mSweepGradient);
        mOutCirclePaint.setColor(outCircleColor);
    }


}
