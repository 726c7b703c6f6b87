/*
 * Draws three concentric progress rings with a percentage in the middle. Each ring has a grey
 * track, and over it an arc whose sweep in degrees is the ring's value. The big, mid and small
 * setters each mark their ring as active, then animate its value from 0 and redraw on every frame.
 * onDraw recomputes the size and centre, draws the rings from the outside in, fills the centre
 * white, and writes the average of the three angles over the task count as a percentage. The text
 * is shown on one line or two, chosen by setCenterTxtSingleLine.
 */
package com.evrovan.upd.x1.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;

import com.evrovan.upd.x1.R;

public class HabitCircleView extends View {

    /**
     * Refreshed from the current view size at the start of every draw, so it always matches the
     * latest width and height.
     */
    private CenterPoint mCenterPoint = new CenterPoint();

    /**
     * Each gradient starts and ends on the same colour, so the sweep gradient meets itself at 0°
     * without a visible seam.
     */
    private int[] mColorsBlue = {getResources().getColor(R.color.blue1), getResources().getColor(R.color.blue2), getResources().getColor(R.color.blue1)};
    private int[] mColorsYellow = {getResources().getColor(R.color.yellow1), getResources().getColor(R.color.yellow2), getResources().getColor(R.color.yellow1)};
    private int[] mColorsPink = {getResources().getColor(R.color.pink1), getResources().getColor(R.color.pink2), getResources().getColor(R.color.pink1)};

    // View宽高
    private int mWidth;
    private int mHeight;

    // 当前进度
    private float mCurrentValue = 0;

    // 画笔
    private Paint mPaint = new Paint();

    // 圆环画笔宽度
    private float mStrokeWidth;

    /**
     * A ring's flag is only ever set to true, by its setter. Once set, that ring is drawn with its
     * gradient instead of the plain default track.
     */
    private boolean isBig = false;
    private boolean isMid = false;
    private boolean isSmall = false;
    /**
     * Ring values are sweep angles in degrees: 360 is a full ring, and the centre text divides by
     * 360 to get a percentage.
     */
    private float mBigValue = 0;
    private float mMidValue = 0;
    private float mSmallValue = 0;

    // 是否单一进度条显示
    private boolean isCenterTxtSingleLine = false;
    // 是否显示进度值
    private boolean mCenterTxtVisible;
    // 三圆环计划总数
    private int mTaskCount;

    // 圆环的中心点
    class CenterPoint {
        float x;
        float y;
    }

    public HabitCircleView(Context context) {
        super(context);
    }

    public HabitCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HabitCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // 参数初始化
    private void resetParams() {
        // Integer division puts the centre on a whole pixel: a width of 481 gives 240.
        mWidth = getWidth();
        mHeight = getHeight();
        mCenterPoint.x = mWidth / 2;
        mCenterPoint.y = mHeight / 2;
    }

    // 重置画笔
    private void initPaint() {
        mPaint.reset();
        mPaint.setAntiAlias(true);
    }

    /**
     * true draws the single-line percentage; false draws the label above and the number with a
     * separate % sign below.
     */
    public void setCenterTxtSingleLine(boolean centerTxtSingleLine) {
        isCenterTxtSingleLine = centerTxtSingleLine;
    }


    // 设置进度
    public void setProgress(float progress) {
        // 属性动画
        ValueAnimator animator = ValueAnimator.ofFloat(0, progress);
        animator.setDuration(300);
        animator.setInterpolator(new Interpolator() {
            @Override
            public float getInterpolation(float input) {
                // 减速曲线: 1-(1-x)^3
                float rest = 1 - input;
                // Ease-out cubic: an input of 0.5 gives 1 - 0.125 = 0.875, so the arc is 87.5% of
                // the way there at half time.
                return 1 - rest * rest * rest;
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                mCurrentValue = (float) valueAnimator.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    // 大圆环设置百分比
    public void setBigCircleProgress(float bigProgress) {
        // The flag is set before the animation starts, so the first frame already draws the
        // gradient ring. mBigValue briefly holds the target until the first frame resets it toward
        // 0.
        isBig = true;
        mBigValue = bigProgress;
        // 属性动画
        ValueAnimator animator = ValueAnimator.ofFloat(0, bigProgress);
        animator.setDuration(300);
        animator.setInterpolator(new Interpolator() {
            @Override
            public float getInterpolation(float input) {
                float rest = 1 - input;
                return 1 - rest * rest * rest;
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                mBigValue = (float) valueAnimator.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    // 中圆环设置百分比
    public void setMidCircleProgress(float midProgress) {
        isMid = true;
        mMidValue = midProgress;
        // 属性动画
        ValueAnimator animator = ValueAnimator.ofFloat(0, midProgress);
        animator.setDuration(300);
        animator.setInterpolator(new Interpolator() {
            @Override
            public float getInterpolation(float input) {
                float rest = 1 - input;
                return 1 - rest * rest * rest;
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                mMidValue = (float) valueAnimator.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    // 小圆环设置百分比
    public void setSmallCircleProgress(float smallProgress) {
        isSmall = true;
        mSmallValue = smallProgress;
        // 属性动画
        mCenterTxtVisible = true;
        ValueAnimator animator = ValueAnimator.ofFloat(0, smallProgress);
        animator.setDuration(300);
        animator.setInterpolator(new Interpolator() {
            @Override
            public float getInterpolation(float input) {
                float rest = 1 - input;
                return 1 - rest * rest * rest;
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                mSmallValue = (float) valueAnimator.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    // 中心文字是否显示
    public void setCenterTxtVisible(boolean centerTxtVisible) {
        mCenterTxtVisible = centerTxtVisible;
        invalidate();
    }

    // 三圆环对应计划总数
    public void setTaskCount(int taskCount){
        // Divisor for the centre value: the sum of the three ring angles is divided by this count.
        mTaskCount = taskCount;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width and height go through the same rule in measure, so an unconstrained view is 480 ×
        // 480.
        setMeasuredDimension(measure(widthMeasureSpec), measure(heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        resetParams();
        initPaint();

        // Rotating -90° about the centre moves the arcs' 0° from 3 o'clock to 12 o'clock, so the
        // rings fill clockwise from the top.
        canvas.rotate(-90,mWidth/2,mHeight/2);

        // 设置画笔宽度
        mStrokeWidth = (Math.min(mWidth, mHeight)/2) * 0.15f;

        // The outer radius comes from the smaller side and leaves one stroke width of margin. A
        // side of 480 gives 240 - 36 = 204.
        float radius = (Math.min(mWidth, mHeight) / 2) - mStrokeWidth;

        // 大圆环
        if(isBig){
            drawCircle(canvas, mStrokeWidth, radius, R.color.colorBigCircleDef, mColorsBlue, mBigValue);
        } else{
            drawCircle(canvas, mStrokeWidth, radius, R.color.colorCircleDef, R.color.colorCircleDef, 0);
        }

        // 计算下一个圆环半径
        radius = radius - mStrokeWidth - 2;
        // 中圆环
        if(isMid){
            drawCircle(canvas, mStrokeWidth, radius, R.color.colorMidCircleDef, mColorsYellow, mMidValue);
        } else{
            drawCircle(canvas, mStrokeWidth, radius, R.color.colorCircleDef, R.color.colorCircleDef, 0);
        }

        // 计算下一个圆环半径
        radius = radius - mStrokeWidth - 2;
        // 小圆环
        if(isSmall){
            drawCircle(canvas, mStrokeWidth, radius, R.color.colorSmallCircleDef, mColorsPink, mSmallValue);
        } else{
            drawCircle(canvas, mStrokeWidth, radius, R.color.colorCircleDef, R.color.colorCircleDef, 0);
        }

        // 最内部白色区域
        initPaint();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.WHITE);
        // Half a stroke inside the small ring's radius is that ring's inner edge, so the disc
        // fills right up to it: 128 - 18 = 110.
        canvas.drawCircle(mWidth/2, mHeight/2, radius - (mStrokeWidth/2), mPaint);

        // 中间文字
        initPaint();
        // Undoes the earlier rotation so the text is drawn upright.
        canvas.rotate(90,mWidth/2,mHeight/2);
        if(isCenterTxtSingleLine){
            mPaint.setColor(Color.parseColor("#9B9B9B"));
            // Text size scales with the small ring's radius: 128 gives about 68.7 px.
            mPaint.setTextSize(radius / 41f * 22);
            mPaint.setTextAlign(Paint.Align.CENTER);
            // Ascent is negative, so subtracting half of descent + ascent centres the glyph box
            // vertically on the view centre.
            float baseline = (mHeight/2) - (mPaint.getFontMetrics().descent + mPaint.getFontMetrics().ascent) / 2;
            // Average angle per task: 180 + 90 + 0 over 3 tasks gives 90.
            mCurrentValue = (mBigValue + mMidValue + mSmallValue) / mTaskCount;
            if(!mCenterTxtVisible){
                canvas.drawText("", mWidth/2, baseline, mPaint);
            } else{
                mPaint.setColor(Color.parseColor("#4A4A4A"));
                if(mCurrentValue==0){
                    canvas.drawText("", mWidth/2, baseline, mPaint);
                } else {
                    // 90 / 360 × 100 = 25, shown as "25%". The int cast truncates, so 89.9° over
                    // one task gives 24%.
                    canvas.drawText(((int)((mCurrentValue/360) * 100))+"%", mWidth/2, baseline, mPaint);
                }
            }
        } else{
            mPaint.setColor(Color.parseColor("#4A4A4A"));
            mPaint.setTextAlign(Paint.Align.CENTER);

            // 总计划文字
            float param = radius / 80;
            mPaint.setTextSize(24f * param);
            float dx = mCenterPoint.x;
            int dy = (int) (mCenterPoint.y - 15f * param);
            canvas.drawText("总计划", mCenterPoint.x, dy, mPaint);

            // 进度文字
            mPaint.setTextSize(52f * param);
            dx = mCenterPoint.x;
            // The number is 83.2 px for a radius of 128 and sits 64 px below the centre.
            dy = (int) (mCenterPoint.y + 40f * param);
            mCurrentValue = (mBigValue + mMidValue + mSmallValue) / mTaskCount;
            String str = String.valueOf((int) ((mCurrentValue/360) * 100));
            dx = (int) mCenterPoint.x;
            canvas.drawText(str, mCenterPoint.x, dy, mPaint);
            // 获取文字长度,设置'%'位置
            dx = (int) (dx + mPaint.measureText(str) / 2 + 2);
            // 百分号
            mPaint.setTextSize(28f * param);
            // Alignment is still CENTER, so the two spaces and the sign are centred on dx, which
            // leaves a gap after the number.
            canvas.drawText("  %", dx, dy, mPaint);
        }
    }

    // 测量绘制区域大小,未给出确切大小时默认480
    private int measure(int measureSpec) {
        // measureSpec: mode & size
        // 三种模式,32位以前2位,确定模式+32位以后30位,确定size
        // EXACTLY：确切大小,当控件layout填写match_parent/确切数值
        // AT_MOST: 不高于,当控件layout填写wrap_content
        // UNSPECIFIED: 未指定后size
        int result;
        int mode = MeasureSpec.getMode(measureSpec);
        // 获取size数值
        int size = MeasureSpec.getSize(measureSpec);
        if (mode == MeasureSpec.EXACTLY) {
            // match_parent/确切数值,直接返回给出的size大小
            result = size;
        } else if (mode == MeasureSpec.AT_MOST) {
            // wrap_content: a parent offering 300 gives 300, and one offering 1000 gives 480.
            result = Math.min(480, size);
        } else {
            result = 480;
        }
        return result;
    }

    /**
     * Plain-colour ring: a full 360° track in color1, then an arc of endAngle degrees in color2.
     * Both colours are resource ids.
     */
    private void drawCircle(Canvas canvas, float strokeWidth, float radius, int color1, int color2, float endAngle){
        mPaint.setStrokeWidth(strokeWidth);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(getResources().getColor(color1));
        mPaint.setAntiAlias(true);
        // 外层圆两点坐标
        float rectLeft = mCenterPoint.x - radius;
        float rectTop = mCenterPoint.y - radius;
        float rectRight = mCenterPoint.x + radius;
        float rectBottom = mCenterPoint.y + radius;
        // 弧的外轮廓矩形区域
        RectF oval1 = new RectF(rectLeft, rectTop, rectRight, rectBottom);
        canvas.drawArc(oval1, 0, 360, false, mPaint);
        // 画笔复位
        initPaint();
        // 画圆弧
        mPaint.setStrokeWidth(strokeWidth);
        mPaint.setStyle(Paint.Style.STROKE);
        // Round caps give the arc rounded ends, which extend past the exact sweep by half a
        // stroke.
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(getResources().getColor(color2));
        // Starts at 0°, which is the top after the canvas rotation, and sweeps clockwise by
        // endAngle degrees.
        canvas.drawArc(oval1, 0, endAngle, false, mPaint);
    }

    /**
     * Gradient ring: the same track as the plain-colour overload, then an arc painted with a sweep
     * gradient built from the given colours.
     */
    private void drawCircle(Canvas canvas, float strokeWidth, float radius, int color1, int[] colors, float endAngle){
        initPaint();
        mPaint.setStrokeWidth(strokeWidth);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(getResources().getColor(color1));
        mPaint.setAntiAlias(true);
        // 外层圆两点坐标
        float rectLeft = mCenterPoint.x - radius;
        float rectTop = mCenterPoint.y - radius;
        float rectRight = mCenterPoint.x + radius;
        float rectBottom = mCenterPoint.y + radius;
        // 弧的外轮廓矩形区域
        RectF oval1 = new RectF(rectLeft, rectTop, rectRight, rectBottom);
        canvas.drawArc(oval1, 0, 360, false, mPaint);
        // 画笔复位
        initPaint();
        // 画圆弧
        mPaint.setStrokeWidth(strokeWidth);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        // With null positions the three colours are spread evenly: c1 at 0°, c2 at 180°, c1 again
        // at 360°. The gradient is in the rotated canvas, so it also starts at the top.
        SweepGradient sweepGradient = new SweepGradient(mWidth/2, mHeight/2, colors, null);
        mPaint.setShader(sweepGradient);
        canvas.drawArc(oval1, 0, endAngle, false, mPaint);
    }
}
