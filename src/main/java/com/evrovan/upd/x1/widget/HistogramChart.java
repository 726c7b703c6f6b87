/*
 * Custom View that draws an animated bar chart. setData copies a ChartBean into fields and starts
 * a 500 ms animator, whose frames scale each value into dataAnim and request a redraw. onDraw
 * first draws dataRangeCount horizontal grid lines and records the lowest one in line_y. It then
 * draws one gradient bar per value standing on that line, with x labels beneath. Bars at or above
 * target use the full color gradient and the others the normal one, while row height comes from
 * the view height, which is kept by onSizeChanged and setData.
 */
package com.evrovan.upd.x1.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.base.utils.DensityUtil;
import com.evrovan.upd.x1.utils.StringUtils;

public class HistogramChart extends View {
    private int width;
    private int height;
    //数据范围
    private int dataRangeCount = 6;
    //每一个y轴单位高度
    private int cell_height = DensityUtil.dip2px(35);
    private int curPos = -1;//当前进度
    private int dataSize = 7; //x轴数据
    private int target = 3000;//目标值
    /**
     * Divisor for bar height: a value equal to max_value reaches the top grid line.
     */
    private long max_value;//最大值
    /**
     * Per-frame scaled copy of data, rebuilt by startAnim and read by drawPillar in place of data.
     */
    private int dataAnim[];

    //一些间距
    private int x_axis_margin_left = DensityUtil.dip2px(15);//左边间距
    private int x_axis_margin_right = DensityUtil.dip2px(15);//右边间距
    /**
     * Extra left shift of the bars; drawLine raises it to the first y label's width when that is
     * wider, and nothing shown lowers it.
     */
    private float offsetX = DensityUtil.dip2px(15);//偏移量
    private int labelXTopMargin = DensityUtil.dip2px(3);//x坐标的下移高度

    private Paint chartPaint;
    private Paint dashPaint;
    private Paint paint;
    private Paint x_paint;
    private Path path;
    private ValueAnimator anim;

    private String label_y[];//y轴标签
    private String label_x[];//x轴标签
    private String axis_x_label;//X轴标签名称
    /**
     * Written only by drawLine, which onDraw runs before drawPillar, so the bars read the value
     * from the same pass.
     */
    private int line_y;//最下横线的y坐标
    private int data[];
    private int[] normalColor;
    private int[] fullColor;

    private int color_x_axis_line;  //x轴线的颜色
    private int color_x_data;       //x轴数据颜色
    private int color_y_data;       //y轴数据颜色
    private int color_dash;         //中间虚线的颜色
    private int fontsize_axis_data; //y轴和x轴的轴线字体大小

    public HistogramChart(Context context) {
        this(context, null);
    }

    public HistogramChart(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HistogramChart(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.HistogramAttr);
        // Attributes are read by index from R.styleable.HistogramAttr; dataRangeCount falls back
        // to 6 and the color arrays to the histogram_color_normal and histogram_color_full
        // resources.
        dataRangeCount = typedArray.getInt(7, 6);
        int normalColorId = typedArray.getResourceId(3, R.array.histogram_color_normal);
        int fullColorId = typedArray.getResourceId(2, R.array.histogram_color_full);
        //初始化普通数据颜色
        String[] normal_color = getResources().getStringArray(normalColorId);
        // Each entry goes through Color.parseColor, which throws IllegalArgumentException on an
        // unrecognised string; these arrays later become LinearGradient colors, which need at
        // least two entries.
        normalColor = new int[normal_color.length];
        for (int i = 0; i < normal_color.length; i++) {
            normalColor[i] = Color.parseColor(normal_color[i]);
        }
        //初始化达标数据颜色
        String[] full_color = getResources().getStringArray(fullColorId);
        fullColor = new int[full_color.length];
        for (int i = 0; i < full_color.length; i++) {
            fullColor[i] = Color.parseColor(full_color[i]);
        }
        color_dash = typedArray.getColor(1, Color.parseColor("#F2F1F5"));
        color_x_axis_line = typedArray.getColor(5, Color.parseColor("#F2F1F5"));
        color_x_data = typedArray.getColor(4, Color.parseColor("#84838C"));
        color_y_data = typedArray.getColor(6, Color.parseColor("#C7C7C7"));
        fontsize_axis_data = typedArray.getDimensionPixelSize(8, DensityUtil.sp2px(12));
        // initPaint below copies color_dash and fontsize_axis_data into the paints, so it must
        // come after these reads.
        typedArray.recycle();
        //初始化Paint与Path
        initPaint();
        path = new Path();
    }

    /**
     * Copies the ChartBean fields and restarts the animation; data.data must be non-null. curPos
     * keeps its previous value when the new one is not below the data length.
     */
    public void setData(ChartBean data) {
        this.data = data.data;
        target = data.target;
        dataSize = this.data.length;
        if (data.curPos < data.data.length) {
            this.curPos = data.curPos;
        }
        max_value = data.max_value;
        label_x = data.labelX;
        label_y = data.labelY;
        dataRangeCount = data.dataRangeCount;
        // Before the first layout height is 0, so cell_height stays 0 until onSizeChanged
        // recomputes it with the dataRangeCount set here.
        cell_height = this.height / (dataRangeCount + 1);
        axis_x_label = data.axis_x_label;
        startAnim();
    }

    /**
     * Does not invalidate, so the new colors show only at the next redraw.
     */
    public void setNormalColor(int[] normalColor) {
        this.normalColor = normalColor;
    }

    /**
     * Cancels a running animation, then eases a fraction from 0 to 1 over 500 ms; for example, at
     * 0.5 a value of 5000 becomes 2500 in dataAnim.
     */
    private void startAnim() {
        if (anim != null && anim.isRunning()) {
            anim.cancel();
        }
        anim = ValueAnimator.ofFloat(0, 1);
        // A fresh zero-filled array, so a draw before the first frame shows bars of zero height.
        dataAnim = new int[data.length];
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.setDuration(500);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                if (value != 100) {
                    for (int i = 0; i < data.length; i++) {
                        dataAnim[i] = (int) (data[i] * value);
                    }
                } else {
                    dataAnim = data;
                }
                postInvalidate();
            }
        });
        anim.start();
    }

    private void initPaint() {
        //画柱状图的paint
        chartPaint = new Paint();
        chartPaint.setAntiAlias(true);//抗锯齿
        chartPaint.setStyle(Paint.Style.FILL);
        chartPaint.setDither(true);
        //画虚线的paint
        dashPaint = new Paint();
        dashPaint.setAntiAlias(true);
        dashPaint.setStyle(Paint.Style.STROKE);//让paint的属性设置成线段效果，以绘制线段
        dashPaint.setDither(true);
        dashPaint.setStrokeWidth(DensityUtil.dip2px(1));// 设置线的宽度
        dashPaint.setColor(color_dash);//dash
        //画线的paint
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setDither(true);
        paint.setTextSize(fontsize_axis_data);
        //画Y轴上数据的paint
        x_paint = new Paint();
        x_paint.setAntiAlias(true);
        x_paint.setDither(true);
        x_paint.setTextSize(fontsize_axis_data);
        // x_paint draws both the y labels and the x labels in this asset font, with the alignment
        // switched per use.
        x_paint.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/BarlowCondensedMedium.ttf"));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
        // One extra row is reserved below the grid for the x labels; h=700 with dataRangeCount=6
        // gives cell_height=100. This is recomputed on a size change and in setData.
        cell_height = this.height / (dataRangeCount + 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // drawLine must run before drawPillar because it sets line_y, the baseline for the bars
        // and the x labels.
        canvas.save();
        drawLine(canvas);
        drawPillar(canvas);

        canvas.restore();
    }

    /**
     * 画横向的中间横线横线
     *
     * @param canvas
     */
    private void drawLine(Canvas canvas) {
        // Lines sit at cell_height*(i+1), dashed except the last, which is the solid axis;
        // cell_height 100 and dataRangeCount 6 give dashed lines at 100 to 500 and the axis at
        // 600, so line_y is 600.
        DashPathEffect effects = new DashPathEffect(new float[]{10, 10}, 0);
        for (int i = 0; i < dataRangeCount; i++) {
            int y = cell_height * (i + 1);
            if (i < dataRangeCount - 1) {
                dashPaint.setPathEffect(effects);
                path.reset();
                path.moveTo(0, y);
                path.lineTo(width, y);
                canvas.drawPath(path, dashPaint);
            } else {
                //画出最下面那根横线
                line_y = y;
                paint.setColor(color_x_axis_line);
                float strokeWidth = paint.getStrokeWidth();
                // The 1dp width applies only to the axis line; the previous stroke width is
                // restored afterwards.
                paint.setStrokeWidth(DensityUtil.dip2px(1));
                canvas.drawLine(0, y, width, y, paint);
                paint.setStrokeWidth(strokeWidth);
            }
            // label_y needs at least dataRangeCount entries; each label is drawn 10 px above its
            // line at x 0.
            if (label_y != null) {
                x_paint.setColor(color_y_data);
                x_paint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(label_y[i], 0, y - 10, x_paint);
                // Only the top label is measured; a wider label moves every bar right, starting
                // with the drawPillar call in this same pass.
                if (i == 0) {
                    float width = x_paint.measureText(label_y[i]);
                    if (width > offsetX) {
                        offsetX = width;
                    }
                }
            }
        }
    }

    private void drawPillar(Canvas canvas) {
        if (data == null) {
            return;
        }
        // Slots divide the space between the margins by dataSize, and each bar fills 2/5 of its
        // slot from the slot's left edge plus offsetX; 700 px between the margins and 7 values
        // give 100 px slots and 40 px bars.
        int x_axis_margin_left_with_offset = (int) (x_axis_margin_left + offsetX);
        float pillar_width = (width - x_axis_margin_left - x_axis_margin_right) * 1.0F / dataSize; //每一个柱子占用的宽度
        float interval_width = pillar_width * 2 / 5;  //柱子本身的绘制宽度
        // Full height is the distance from the top grid line to line_y: cell_height*dataRangeCount
        // minus cell_height.
        int pillar_height = cell_height * (dataRangeCount - 1);
        for (int i = 0; i < dataSize; i++) {
            //设置柱子高度
            float ratio = dataAnim[i] * 1.0F / max_value;
            float left = x_axis_margin_left_with_offset + (i * pillar_width);
            float top = line_y - (pillar_height * ratio);
            float right = left + interval_width;
            float bottom = line_y;//line_y起始X轴线下方开始绘制颜色
            // The animated value is compared, so during the animation a bar may switch from the
            // normal to the full gradient once it crosses target.
            if (dataAnim[i] < target) {
                //绘制没有达标的数据
                LinearGradient normaLinearGradient = new LinearGradient(left, top, left, bottom, normalColor, null, Shader.TileMode.CLAMP);
                chartPaint.setShader(normaLinearGradient);
                canvas.drawRect(left, top, right, bottom, chartPaint);
            } else {
                //绘制达标的数据
                LinearGradient fullLinearGradient = new LinearGradient(left, top, left, bottom, fullColor, null, Shader.TileMode.CLAMP);
                chartPaint.setShader(fullLinearGradient);
                canvas.drawRect(left, top, right, bottom, chartPaint);
            }
            // label_x needs at least dataSize entries; blank ones are skipped.
            if (StringUtils.isNotBlank(label_x[i])) {
                x_paint.setColor(color_x_data);
                x_paint.setTextAlign(Paint.Align.CENTER);
                // The bar's horizontal center, around which CENTER alignment draws the label.
                float xStartWidth = left + (right - left) / 2;
                //标签超出右边界时向左移，保证标签绘制完整
                if (xStartWidth + x_paint.measureText(label_x[i]) / 2 > width) {
                    xStartWidth = width - x_paint.measureText(label_x[i]) / 2;
                }
                //x坐标的标签
                canvas.drawText(label_x[i], xStartWidth, bottom + fontsize_axis_data + labelXTopMargin, x_paint);
            }
        }

        // The axis caption shares the x-label baseline, font size plus labelXTopMargin below
        // line_y, and is drawn from x 0.
        if (axis_x_label != null) {
            //X轴标签
            x_paint.setColor(color_y_data);
            x_paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(axis_x_label, 0, line_y + fontsize_axis_data + labelXTopMargin, x_paint);
        }
    }


    /**
     * Plain holder read by setData; data must be non-null, and labelX must cover data.length.
     */
    public static class ChartBean {
        public int target;
        public int[] data;
        public int max_value;
        public int curPos;
        public String labelX[];
        public String labelY[];
        public int dataRangeCount;//Y轴数据范围
        public String axis_x_label;//X轴标签
    }

    /**
     * Unlike setNormalColor, this invalidates, so the new gradient shows at once.
     */
    public void setFullColor(int[] fullColor) {
        this.fullColor = fullColor;
        invalidate();
    }
}
