/*
 * Draws a circular progress ring: a light track outlined by thin edge circles, a sweep-gradient
 * arc running clockwise from the top over progress/max of the circle, and a small dot at the arc's
 * end. The constructor reads colors and arc width from XML attributes. onSizeChanged computes all
 * the geometry and creates the paints, so drawing depends on a size having been set first.
 * startAnim animates progress from 0 to a target over ANIM_DURATION, and each frame goes through
 * setProgress, which invalidates the view.
 */
package com.evrovan.upd.x1.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.evrovan.tm.commonlib.log.client.Logu;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.base.utils.DensityUtil;

public class ColorfulCircleProgressBar extends View {
    public static final long ANIM_DURATION = 500;
    /**
     * The canvas is rotated by this angle, so angle 0 for drawArc and for the dot's cos/sin points
     * to 12 o'clock instead of 3 o'clock.
     */
    private static final int START_DEGREE = -90;
    private float progress = 0;//0-100
    /**
     * This holds the last animated value; the dot is hidden only once this value, not progress,
     * equals max.
     */
    private float currProgress;//0-100
    private int max = 100;

    int height;
    int width;
    int centerX;
    int centerY;

    private Paint railBgPaint;
    private Paint railSidePaint;
    private Paint fillArcPaint;
    private int fillArcWidth;

    private Paint indicatorInnerCirclePaint;
    private Paint indicatorCirclePaint;

    private int color_indicator;
    private int color_indicator_inner;
    private int railBlankColor;
    private RectF oval;
    private int ovalLeft;
    private int ovalTop;
    private int ovalRight;
    private int ovalBottom;

    /**
     * This is the gap between the dot's outer circle and its inner circle, since the inner radius
     * is indicatorR minus offset.
     */
    private int offset = DensityUtil.dip2px(3);

    float indicatorR;

    float outterRailSideR;
    float innerRailSideR;

    float r;

    /**
     * The first color is repeated at the end so the sweep gradient wraps around with no seam;
     * arcFullColors replaces this array when progress equals max.
     */
    private int[] arcColors;
    private int[] arcFullColors;

    private ValueAnimator anim;
    private Paint beginCircelPaint;
    private int fillArcRadius;

    public ColorfulCircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.ColorfulCircleProgressBarAttr);

        railBlankColor = t.getColor(R.styleable.ColorfulCircleProgressBarAttr_rail_blank_color, 0xffeae9e8);
        Logu.e("railBlankColor=" + Integer.toHexString(railBlankColor));

        color_indicator = t.getColor(R.styleable.ColorfulCircleProgressBarAttr_color_indicator, 0xff4460e0);
        Logu.e("color_indicator=" + Integer.toHexString(color_indicator));

        color_indicator_inner = t.getColor(R.styleable.ColorfulCircleProgressBarAttr_color_indicator_inner, 0xffffffff);
        Logu.e("color_indicator_inner=" + Integer.toHexString(color_indicator_inner));

        fillArcWidth = t.getDimensionPixelSize(R.styleable.ColorfulCircleProgressBarAttr_color_fill_arc_width, DensityUtil.dip2px(15));
        Logu.e("fillArcWidth=" + fillArcWidth);

        int color0 = t.getColor(R.styleable.ColorfulCircleProgressBarAttr_color_bg0, 0xff4460e0);
        int color1 = t.getColor(R.styleable.ColorfulCircleProgressBarAttr_color_bg1, 0xff22e4ff);
        arcColors = new int[]{color0, color1, color0};

        int color2 = t.getColor(R.styleable.ColorfulCircleProgressBarAttr_color_bg0_full, 0xff4460e0);
        int color3 = t.getColor(R.styleable.ColorfulCircleProgressBarAttr_color_bg1_full, 0xff22e4ff);
        arcFullColors = new int[]{color2, color3, color2};

        t.recycle();

        oval = new RectF();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        height = h;
        width = w;
        centerX = width / 2;
        centerY = height / 2;
        // Geometry uses only the width, e.g. width 300 with fillArcWidth 45 gives centerX 150,
        // fillArcRadius 105 and indicatorR 22.5; r works out to the same 105, so the dot rides the
        // arc's center line.
        fillArcRadius = width/2 - fillArcWidth ;
        r = centerX - fillArcWidth;//小点的轨迹圆，半径
        indicatorR = fillArcWidth * 1F / 2;
        // Continuing the example, the edge circles fall at 128 and 82, which are the outer and
        // inner edges of the band painted with stroke width fillArcWidth + 1.
        outterRailSideR = fillArcRadius + fillArcWidth * 1F / 2 + .5f;
        innerRailSideR = fillArcRadius - fillArcWidth * 1F / 2 - .5f;

        // The oval bounds the arc's center line, not its outer edge.
        ovalLeft = centerX - fillArcRadius;
        ovalTop = centerY - fillArcRadius;
        ovalRight = centerX + fillArcRadius;
        ovalBottom = centerY + fillArcRadius;

        // The paints are rebuilt on every size change; railSidePaint keeps stroke width 0, which
        // Android draws as a one-pixel hairline.
        initPaint();
    }

    /**
     * 初始化画笔
     */
    private void initPaint() {
        Log.i("tag", "trace --> initPaint()");
        railSidePaint = new Paint();
        railSidePaint.setAntiAlias(true);
        railSidePaint.setStyle(Paint.Style.STROKE);
        railSidePaint.setDither(true);
        railSidePaint.setStrokeJoin(Paint.Join.ROUND);
        railSidePaint.setColor(railBlankColor);

        railBgPaint = new Paint();
        railBgPaint.setAntiAlias(true);
        railBgPaint.setStyle(Paint.Style.STROKE);
        railBgPaint.setColor(railBlankColor);
        railBgPaint.setStrokeWidth(fillArcWidth + 1);

        fillArcPaint = new Paint();
        fillArcPaint.setAntiAlias(true);
        fillArcPaint.setStyle(Paint.Style.STROKE);
        fillArcPaint.setDither(true);
        fillArcPaint.setStrokeJoin(Paint.Join.ROUND);
        fillArcPaint.setStrokeCap(Paint.Cap.ROUND);

        beginCircelPaint = new Paint();
        beginCircelPaint.setAntiAlias(true);
        beginCircelPaint.setColor(arcColors[0]);

        indicatorCirclePaint = new Paint();
        indicatorCirclePaint.setAntiAlias(true);
        indicatorCirclePaint.setColor(color_indicator);

        indicatorInnerCirclePaint = new Paint();
        indicatorInnerCirclePaint.setAntiAlias(true);
        indicatorInnerCirclePaint.setColor(color_indicator_inner);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        System.currentTimeMillis();
        canvas.save();

        canvas.rotate(START_DEGREE, centerX, centerY);

        // 1.绘制底部环
        drawcircle(canvas);

        // 2.绘制小圆点
        drawIndecatorCircle(canvas);

        canvas.restore();
    }


    /**
     * 绘制小圆点
     *
     * @param canvas
     */
    private void drawIndecatorCircle(Canvas canvas) {

        if (currProgress == max) {
            return;
        }
        // The dot's angle comes from progress, e.g. 25 of max 100 gives 90°, which lands at 3
        // o'clock after the −90° rotation.
        float rad = (float) Math.toRadians(progress * 1F / max * 360);
        float x = (float) (centerX + Math.cos(rad) * r);
        float y = (float) (centerY + Math.sin(rad) * r);

        //只有刚开始0%时才绘制小点边上的圆
        if(progress == 0f){
            canvas.drawCircle(x, y, indicatorR, indicatorCirclePaint);
        }

        // The inner filled circle is drawn at every progress below the hidden state, shrunk by
        // offset.
        canvas.drawCircle(x, y, indicatorR - offset, indicatorInnerCirclePaint);
    }


    /**
     * 绘制圆环
     * 1.绘制底部圆环
     * 2.绘制进度的圆弧
     *
     * @param canvas
     */
    private void drawcircle(Canvas canvas) {

        // 绘制变化背景色的弧形
        canvas.drawCircle(centerX, centerY, outterRailSideR, railSidePaint);
        canvas.drawCircle(centerX, centerY, innerRailSideR, railSidePaint);

        canvas.drawCircle(centerX, centerY, fillArcRadius, railBgPaint);

        // The check uses exact float equality, so 99.99 keeps the normal colors, and only progress
        // equal to max switches to the full pair.
        int[] arcColor = progress == max ? arcFullColors : arcColors;
        //渐变色
        SweepGradient shader = new SweepGradient(centerX, centerY, arcColor, null);

        fillArcPaint.setShader(shader);
        fillArcPaint.setStrokeWidth(fillArcWidth + 1);   //解决一些浮点数值的差异，导致绘制时多出来的空白，显示分数时，这行参数可适当减小

        oval.set(ovalLeft, ovalTop, ovalRight, ovalBottom);

        // The sweep is progress/max of 360°, e.g. 50 gives 180°; the round caps extend each end by
        // half the stroke width.
        canvas.drawArc(oval, 0, progress * 1F / max * 360, false, fillArcPaint);

    }

    public float getProgress() {
        return progress;
    }


    /**
     * No clamping is done and currProgress is not updated, so a direct call leaves the dot's
     * hidden state as the last animation left it.
     */
    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    /**
     * The array is stored without copying and read on the next draw.
     */
    public void setArcColors(int[] arcColors) {
        this.arcColors = arcColors;
    }

    /**
     * The animation always starts from 0 rather than from the current progress, and any running
     * animator is cancelled first so that two animators never both write progress.
     */
    public void startAnim(float newProgress) {

        if(anim != null && anim.isRunning()){
            anim.cancel();
        }
        Log.i("tag", "trace --> exec startAmin");
        anim = ValueAnimator.ofFloat(0, newProgress);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.setDuration(ANIM_DURATION);   //0.5秒转完
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame sets both currProgress and progress to the same animated value.
                currProgress = (float) animation.getAnimatedValue();
                ColorfulCircleProgressBar.this.setProgress(currProgress);
            }
        });

        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Log.i("tag", "trace --> anim end");
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        anim.start();
    }
}
