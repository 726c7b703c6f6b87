/*
 * A two-thumb range slider view that maps each thumb's pixel centre to a 0–100 percentage. The
 * constructor loads the drawables and their intrinsic sizes, and onMeasure turns the stored
 * low/high percentages into centre offsets along the travel length mDistance. onDraw paints the
 * track, the thumbs and an optional progress pointer, then reports the current percentages to the
 * listener unless isEdit is set. onTouchEvent classifies the press with getAreaFlag on ACTION_DOWN
 * and moves only the thumb picked there on ACTION_MOVE. The setters store percentages whose pixel
 * form is only right after onMeasure has set mDistance.
 */
package com.evrovan.upd.x1.cut;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.utils.LogUtil;

import java.math.BigDecimal;

/**
 * 自定义双滑动条
 */
public class SeekBarPressure extends View {
    private static final String TAG = SeekBarPressure.class.getSimpleName();
// 正常状态
    private final static int[] STATE_NORMAL = { };
    // 按下状态
   private  final static int[] STATE_PRESSED = { android.R.attr.state_pressed, android.R.attr.state_window_focused };

    //  定义左浮标偏移
    private  double mOffsetLow = 0;
    //  定义右浮标偏移
    private  double mOffsetHigh = 0;
    // 滑块可滑动的距离
    private   int mDistance = 0;
    // 凸框位置
    private  int mThumbMarginTop = 0;
    // 左凸框背景
    private Drawable mThumbLow;
    // 右凸框背景
    private  Drawable mThumbHigh;
    //  游标背景
    private Drawable progressThumb;
    //  进度条背景
    private Drawable notScrollBarBg;
    //  进度条有选中状态背景
    private Drawable hasScrollBarBg;

    //  点击标志（哪个位置）
    private int mFlag = CLICK_INVAILD;
    //  滑动条附近的无效点击
    private static final int CLICK_INVAILD = 0;
    //  拖左滑块
    private static final int CLICK_ON_LOW = 1;
    //  拖右滑块
    private static final int CLICK_ON_HIGH = 2;
    //  点击滑块以外的区域
    private static final int CLICK_IN_LOW_AREA = 3;
    /**
     * getAreaFlag returns this for touches between the low/high midpoint and the track's right
     * end; ACTION_DOWN then returns false.
     */
    private static final int CLICK_IN_HIGH_AREA = 4;
    /**
     * Returned for touches outside the padded band; ACTION_DOWN still consumes it, but ACTION_MOVE
     * ignores it because only the two thumb flags move anything.
     */
    private static final int CLICK_OUT_AREA = 5;
    //  滚动监听器
    private OnSeekBarChangeListener mBarChangeListener;
    /**
     * Starts as the track drawable's intrinsic width and is replaced by the measured width in
     * onMeasure; it is the right edge of the track in onDraw and touch checks.
     */
    private int mScollBarWidth;
    private int mScollBarHeight;

    /**
     * mThumbWidth / 2 is integer division throughout, so an odd width such as 31 gives a
     * half-width of 15.
     */
    private int mThumbWidth;
    private int mThumbHeight;
    //  进度球宽度
    private int progressThumbWidth;
    //  进度球高度
    private int progressThumbHeight;
    //  左右滑块默认位置（百分比）
    private double defaultScreenLow = 0, defaultScreenHigh = 100;
    /**
     * Set true by the programmatic setters so onDraw stops calling onProgressChanged; only an
     * ACTION_DOWN with a listener attached clears it.
     */
    private boolean isEdit = false;
    /**
     * Whether onDraw paints the progress pointer.
     */
    private boolean progressVisiblity = false;
    /**
     * Pointer position as a whole percentage; setProgress truncates the double it receives.
     */
    private int progress;
    //最小间距控制
    private int minSpace;
    //是否允许触摸
    private boolean canTouch = true;

    // 剪切布局构建方法
    public SeekBarPressure(Context context) {
        // Delegates to the attribute constructor with no attributes.
        this(context, null);
    }

    // xml布局文件实例化会自动调用有AttributeSet 此为默认的实例化的方法
    public SeekBarPressure(Context context, AttributeSet attrs) {
        // Delegates with a default style of 0.
        this(context, attrs, 0);
    }

    //此构造方法一般是程序员在使用自定义View的时候主动调用
    public SeekBarPressure(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Resources res = getResources();

        notScrollBarBg = res.getDrawable(R.drawable.seek_view);
        hasScrollBarBg = res.getDrawable(R.drawable.seek_view_selected);
        //剪切的选择器
        mThumbLow = res.getDrawable(R.drawable.selector_cut_thumb);
        mThumbHigh = res.getDrawable(R.drawable.selector_cut_thumb);
        progressThumb = res.getDrawable(R.drawable.ic_pointer);

        // An empty state array gives the selector its normal look; STATE_PRESSED is swapped in
        // while a thumb is dragged.
        mThumbLow.setState(STATE_NORMAL);
        mThumbHigh.setState(STATE_NORMAL);

        // Intrinsic sizes serve until onMeasure replaces the width with the measured one.
        mScollBarWidth = notScrollBarBg.getIntrinsicWidth();
        mScollBarHeight = notScrollBarBg.getIntrinsicHeight();
        //选择器宽高
        mThumbWidth = mThumbLow.getIntrinsicWidth();
        mThumbHeight = mThumbLow.getIntrinsicHeight();
        //游标宽高
        progressThumbWidth = progressThumb.getIntrinsicWidth();
        progressThumbHeight = progressThumb.getIntrinsicHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is taken from the spec size whatever the spec mode is.
        int width = measureWidth(widthMeasureSpec);

        mScollBarWidth = width;
        mOffsetHigh = mScollBarWidth - mThumbWidth / 2;
        mOffsetLow = mThumbWidth / 2;
        //（滑动条长度 - 滑块宽度） 0-100（滑动长度）
        mDistance = width - mThumbWidth;
        // Thumb centres run from half a thumb width to width minus half a thumb width; e.g. width
        // 500 and thumb 40 give mDistance 460, so low 0% gives 20 and high 100% gives 480.
        mOffsetLow = formatDouble((defaultScreenLow / 100) * mDistance) + mThumbWidth / 2;
        mOffsetHigh = formatDouble(defaultScreenHigh / 100 * mDistance) + mThumbWidth / 2;
        // 宽度取测量宽度，高度为滑块高度 + 上边距 + 2
        setMeasuredDimension(width, mThumbHeight + mThumbMarginTop + 2);
    }

    /**
     * mode    width
     * atMost   wrap_content
     * exactly   match_parent 或者固定值
     *
     * @param widthMeasureSpec
     */
    private int measureWidth(int widthMeasureSpec) {
        // Returns the spec size for every mode, so the view fills whatever width the parent
        // offers.
        int result = 0;
        result = MeasureSpec.getSize(widthMeasureSpec);
        return result;
    }

    /**
     * AT_MOST and UNSPECIFIED both give 100 px; only EXACTLY uses the spec size.
     */
    private int measureHeight(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        int result = 100;
        if (specMode == MeasureSpec.AT_MOST) {
            result = 100;
        } else if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        }
        return result;

    }
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }
    //  绘制到界面
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.RED);
        paint.setTextSize(20);
        // The unselected track is drawn left of the low centre and right of the high centre, then
        // the selected track between them, and the thumbs last so they cover the segment joins;
        // all track pieces use the pointer's height.
        int top = mThumbMarginTop;
        // 画底层seekbar
        notScrollBarBg.setBounds(0, top, (int) mOffsetLow, top + progressThumbHeight);
        notScrollBarBg.draw(canvas);

        notScrollBarBg.setBounds((int) mOffsetHigh + 1, top, mScollBarWidth, top + progressThumbHeight);
        notScrollBarBg.draw(canvas);

        hasScrollBarBg.setBounds((int) mOffsetLow, top, (int) mOffsetHigh, top + progressThumbHeight);
        hasScrollBarBg.draw(canvas);

        // Each thumb is centred on its offset, so its bounds span half a thumb width on either
        // side.
        mThumbLow.setBounds((int) (mOffsetLow - mThumbWidth / 2), mThumbMarginTop,
                (int) (mOffsetLow + mThumbWidth / 2), mThumbHeight + mThumbMarginTop);
        mThumbLow.draw(canvas);
        mThumbHigh.setBounds((int) (mOffsetHigh - mThumbWidth / 2), mThumbMarginTop,
                (int) (mOffsetHigh + mThumbWidth / 2), mThumbHeight + mThumbMarginTop);
        mThumbHigh.draw(canvas);

        if (progressVisiblity) {
            // The percentage maps onto the travel length; e.g. progress 50, mDistance 460 and
            // pointer width 10 give 235. The result is clamped to the high offset, snapped to the
            // low offset when within 5 px of it, then the bounds are shifted right by half a thumb
            // width.
            int start = progress * mDistance / 100 + progressThumbWidth / 2;
            if (start > mOffsetHigh) {
                start = (int) mOffsetHigh;
            }
            if (Math.abs(start - mOffsetLow) < 5) {
                start = (int) mOffsetLow;
            }
            progressThumb.setBounds(start - progressThumbWidth / 2 + mThumbWidth / 2, mThumbMarginTop,
                    start + progressThumbWidth / 2 + mThumbWidth / 2, mThumbMarginTop + progressThumbHeight);
            progressThumb.draw(canvas);
        }

        // This inverts the onMeasure mapping; e.g. offset 250 with thumb 40 and mDistance 460
        // gives (250 − 20) × 100 / 460 = 50.0.
        double dataLow = formatDouble((mOffsetLow - mThumbWidth / 2) * 100 / mDistance);
        double dataHigh = formatDouble((mOffsetHigh - mThumbWidth / 2) * 100 / mDistance);
        if (mBarChangeListener != null && !isEdit) {
            mBarChangeListener.onProgressChanged(SeekBarPressure.this, dataLow, dataHigh);
        }
    }

    //  跟随手指移动
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Cleared by ACTION_MOVE when a move is rejected, so no redraw is requested.
        boolean redrawFlag = true;
        // With touch off, every event is still consumed but changes nothing.
        if (canTouch) {
            // 每当触摸位置改变时，判断当前触摸的是那个位置，并对Flag赋值以便Move中作处理
            if (event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
                // Clearing isEdit lets redraws during the drag report progress again.
                if (mBarChangeListener != null) {
                    mBarChangeListener.onProgressBefore();
                    isEdit = false;
                }
                // Taps on the track off a thumb return false so the rest of the gesture is not
                // delivered; invalid and out-of-area presses fall through, redraw and are
                // consumed.
                mFlag = getAreaFlag(event);
                if (mFlag == CLICK_ON_LOW) {
                    mThumbLow.setState(STATE_PRESSED);
                } else if (mFlag == CLICK_ON_HIGH) {
                    mThumbHigh.setState(STATE_PRESSED);
                } else if (mFlag == CLICK_IN_LOW_AREA) {
                    return false;
                } else if (mFlag == CLICK_IN_HIGH_AREA) {
                    return false;
                }

                // 通知View重绘-->即调用onDraw函数
                // 此处按下的作用只是为了更新Flag的状态
                refresh(); // 更新滑块位置
            } // end of ACTION_DOWN
            else if (event.getAction() == android.view.MotionEvent.ACTION_MOVE) {
                // The low thumb is clamped at the left end, ignored near the right end, and
                // otherwise kept more than minSpace from the high thumb; e.g. high 300, minSpace
                // 50, x 260 leaves a gap of 40 ≤ 50, so it stays put.
                if (mFlag == CLICK_ON_LOW) {
                    if (event.getX() < 0) {
                        mOffsetLow = mThumbWidth / 2;
                        LogUtil.e("111", "CLICK_ON_LOW 1");
                    } else if (event.getX() <= mThumbWidth / 2) {
                        mOffsetLow = mThumbWidth / 2;
                        LogUtil.e("111", "CLICK_ON_LOW 1");
                    } else if (event.getX() >= mScollBarWidth - mThumbWidth / 2) {
                        redrawFlag = false;
                        LogUtil.e("111", "CLICK_ON_LOW 2");
                    } else {
                        double mov = formatDouble(event.getX());
                        if ((mOffsetHigh - mov) <= minSpace) {
                            redrawFlag = false;
                        } else {
                            mOffsetLow = mov;
                        }
                        LogUtil.e("111", "CLICK_ON_LOW 3");
                    }
                } else if (mFlag == CLICK_ON_HIGH) {
                    // The high thumb ignores moves left of half a thumb width and snaps to the
                    // rightmost centre (mDistance plus half a thumb width) past the right end.
                    if (event.getX() < mThumbWidth / 2) {
                        redrawFlag = false;
                    } else if (event.getX() > mScollBarWidth - mThumbWidth / 2) {
                        mOffsetHigh = mDistance + mThumbWidth / 2;
                    } else {
                        double mov = formatDouble(event.getX());
                        if ((mov - mOffsetLow) <= minSpace) {
                            redrawFlag = false;
                        } else {
                            mOffsetHigh = mov;
                        }
                    }
                }
                // Moves that change nothing skip the redraw, so no extra onProgressChanged fires.
                if (redrawFlag) {
                    refresh();
                }
            } // end of ACTION_MOVE
            else if (event.getAction() == android.view.MotionEvent.ACTION_UP) { // 放开
                // 还原滑块为初始图片
                mThumbLow.setState(STATE_NORMAL);
                // Both thumbs are reset, whichever was pressed.
                mThumbHigh.setState(STATE_NORMAL);
                if (mBarChangeListener != null) {
                    // Same pixel-to-percentage conversion as onDraw, reported once per release.
                    double dataLow = formatDouble((mOffsetLow - mThumbWidth / 2) * 100 / mDistance);
                    double dataHigh = formatDouble((mOffsetHigh - mThumbWidth / 2) * 100 / mDistance);
                    mBarChangeListener.onProgressAfter(dataLow, dataHigh);
                }
            } // end of ACTION_UP
        } // end of canTouch
        return true;
    }

    /**
     * 判断当前位置 返回那个位置的点击
     */
    public int getAreaFlag(MotionEvent event) {
        // 获取当前点击区域
        int top = mThumbMarginTop;
        // Thumb hits use only the thumb's own height; the area checks below add 20 px of slack.
        int bottom = mThumbMarginTop + mThumbHeight;
        // Checks run in order, so where thumbs overlap the low thumb wins. Left of the low thumb,
        // or from the low thumb up to the midpoint between the thumbs, counts as the low area.
        // From 20 px before the midpoint, or anywhere right of the high thumb up to 20 px past the
        // track end, counts as the high area.
        if ((event.getY() >= top) && (event.getY() <= bottom) && (event.getX() >= (mOffsetLow
                - mThumbWidth / 2))
                && (event.getX() <= (mOffsetLow + mThumbWidth / 2))) {
            // 判断是否点的是“左滑块区域”，赋值Flag为1
            return CLICK_ON_LOW;
        } else if ((event.getY() >= top) && (event.getY() <= bottom) && (event.getX() >= (mOffsetHigh
                - mThumbWidth / 2))
                && (event.getX() <= (mOffsetHigh + mThumbWidth / 2))) {
            // 判断是否点的是“右滑块区域”，赋值Flag为2
            return CLICK_ON_HIGH;
        }
        else if ((event.getY() >= top) && (event.getY() <= bottom) && (event.getX() >= 0
                &&  event.getX() < (mOffsetLow
                - mThumbWidth / 2))) {
            // 判断是否点的是“左滑块区域”，赋值Flag为3
            return CLICK_IN_LOW_AREA;

        } else if ((event.getY() >= top) && (event.getY() <= bottom ) && (event.getX() > (mOffsetLow
                + mThumbWidth / 2)
        && event.getX() <= (mOffsetHigh + mOffsetLow) / 2)) {
            // 判断是否点的是“左滑块区域”，赋值Flag为3
            return CLICK_IN_LOW_AREA;
        }
        //   高优先级部分触摸判断
        else if ((event.getY() >= top-20) && (event.getY() <= bottom+20) && (event.getX() > (mOffsetHigh + mOffsetLow) / 2 - 20
                && event.getX() < (mOffsetHigh - mThumbWidth / 2+20))) {
            // 判断是否点的是“右滑块区域”，赋值Flag为4
            return CLICK_IN_HIGH_AREA;
        } else if ((event.getY() >= top-20) && (event.getY() <= bottom+20) && (event.getX() > (mOffsetHigh + mThumbWidth / 2-20)
                && event.getX() <= (mScollBarWidth+20))) {
            // 判断是否点的是“右滑块区域”，赋值Flag为4
            return CLICK_IN_HIGH_AREA;
        }
        else if ((event.getX()>=-20 && event.getX() <= mScollBarWidth+20) && (event.getY() >= top-20)&&(event.getY() <=bottom+20)) {
            // Inside the 20 px padded box but not in any zone above.
            return CLICK_INVAILD;
        }
        else {
            // 点在滑动条区域之外
            return CLICK_OUT_AREA;
        }
    }

    /**
     * invalidate only schedules the redraw; onDraw does the listener notification.
     */
    private void refresh() {
        invalidate(); // 更新滑块位置
    }

    /**
     * Before measurement mDistance is 0, so the offset is just half a thumb width; the stored
     * percentage is reapplied in onMeasure.
     */
    public void setProgressLow(double percent) {
        defaultScreenLow = percent;
        mOffsetLow = formatDouble((defaultScreenLow / 100) * mDistance) + mThumbWidth / 2;
        isEdit = true;
        refresh(); // 更新滑块位置
    }

    /**
     * Same mapping as setProgressLow; nothing here keeps the high thumb above the low one.
     */
    public void setProgressHigh(double percent) {
        defaultScreenHigh = percent;
        mOffsetHigh = formatDouble(percent / 100 * mDistance) + mThumbWidth / 2;
        isEdit = true;
        refresh(); // 更新滑块位置
    }

    /**
     * Passing null stops all callbacks, since every call site checks for null.
     */
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener mListener) {
        this.mBarChangeListener = mListener;
    }

    /**
     * Rounds half up to two decimals, e.g. 33.3333 gives 33.33 and 0.125 gives 0.13.
     */
    public static double formatDouble(double d) {
        BigDecimal bd = new BigDecimal(d);
        BigDecimal bd1 = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
        return bd1.doubleValue();
    }

    /**
     * 滚动条监听器接口
     */
    public interface OnSeekBarChangeListener {
        /**
         * 进度改变时的动作处理
         *
         * @param minLocation 最小值浮标的位置，maxLocation最大值浮标的位置
         */
        public void onProgressChanged(SeekBarPressure seekBarPressure, double minLocation, double maxLocation);

        /**
         * 开始时的动作处理
         */
        public void onProgressBefore();

        /**
         * 结束时的动作处理
         *
         * @param minLocation 最小值浮标的位置，maxLocation最大值浮标的位置
         */
        public void onProgressAfter(double minLocation, double maxLocation);
    }

    /**
     * The progress is truncated, e.g. 42.9 becomes 42, and isEdit suppresses the draw-time
     * callback.
     */
    public void setProgress(boolean progressVisiblity, double progress) {
        this.progressVisiblity = progressVisiblity;
        isEdit = true;
        this.progress = (int) progress;
        invalidate();
    }

    /**
     * Nothing is redrawn here; the change shows on the next onDraw.
     */
    public void setProgressVisable(boolean progressVisiblity) {
        this.progressVisiblity = progressVisiblity;
    }
    /**
     * Minimum pixel gap between the two thumb centres during drags, 0 by default; the setters do
     * not enforce it.
     */
    public void setMinSpace(int minSpace) {
        this.minSpace = minSpace;
    }
    /**
     * Turns touch on or off for this instance only.
     */
    public void setTouch(boolean touch) {
        // Checked at the start of onTouchEvent; while false, events are consumed but ignored.
        SeekBarPressure.this.canTouch = touch;
    }
}
