/*
 * Draws a round badge with a number on it: a white disc with a soft shadow, a smaller colored disc
 * inset from it, and the number string centered on top. The view can also render itself into a
 * Bitmap. toBitmap measures and lays out the view at the mWidth and mHeight given to the
 * three-argument constructor, then draws it into a new bitmap. Call setNum and setSpaceBorder
 * before drawing, because onDraw reads both values on every pass.
 */
package com.evrovan.upd.x1.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.app.AppContext;
import com.evrovan.upd.x1.base.utils.DensityUtil;
import com.evrovan.upd.x1.utils.LogUtil;

@SuppressLint("AppCompatCustomView")
public class DotImageView extends TextView {
    private static final String TAG = DotImageView.class.getSimpleName();
    private String num = "";
    private int mWidth;
    private int mHeight;
    /**
     * Margin kept clear on every side of the drawing rectangle. It also serves as the shadow blur
     * radius, so the shadow fits inside that margin.
     */
    private int spaceBorder = DensityUtil.dip2px(5);

    public DotImageView(Context c) {
        super(c);
        init();
    }

    /**
     * Only this constructor sets mWidth and mHeight. With the other constructors both stay 0, and
     * toBitmap then measures the view at 0 and returns a 4 by 4 px bitmap.
     */
    public DotImageView(Context c, int mWidth, int mHeight) {
        super(c);
        this.mHeight = mHeight;
        this.mWidth = mWidth;
        init();
    }

    public DotImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DotImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void init() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //空心圆环宽度
        int ringW = DensityUtil.dip2px(2);
        //为圆添加阴影效果
        Rect rect = new Rect(spaceBorder, spaceBorder, getMeasuredWidth() - spaceBorder, getMeasuredHeight() - spaceBorder);
        //绘制带有阴影的圆
        Paint p = new Paint();
        p.setColor(AppContext.getContext().getResources().getColor(R.color.transparent));
        p.setStyle(Paint.Style.FILL);
        canvas.drawRect(rect, p);
        p.setAntiAlias(true);
        p.setColor(Color.WHITE);
        p.setStyle(Paint.Style.FILL);
        // The layer type is switched to software before setShadowLayer is called, because
        // hardware-accelerated canvases may not draw a shadow layer on shapes.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        p.setShadowLayer(spaceBorder, 0, 0, 0x7F000000);
        // The radius is half the rectangle's width. For example, a 60 px view with a 10 px border
        // gives a 40 px rectangle, so the circle is centered at (30,30) with radius 20.
        canvas.drawCircle(rect.centerX(), rect.centerY(), (float) (rect.width() / 2d), p);
        // Cleared so that the inner colored disc is drawn without a shadow.
        p.clearShadowLayer();

        //画一个实心圆，作为数字的背景色
        p.setColor(AppContext.getContext().getResources().getColor(R.color.color_f24f70));
        p.setStyle(Paint.Style.FILL);
        // Shrinking the radius by ringW leaves a white ring ringW wide showing around the colored
        // disc.
        canvas.drawCircle(rect.centerX(), rect.centerY(), (float) (rect.width() / 2d - ringW), p);

        //绘制数字
        Paint pNumber = new Paint();
        pNumber.setColor(Color.WHITE);
        //根据数字的长度来设置数字字体的大小
        if ((getNum().length() == 1) || getNum().length() == 2) {
            pNumber.setTextSize(DensityUtil.dip2px(14));
        } else if (getNum().length() >= 3) {
            pNumber.setTextSize(DensityUtil.dip2px(10));
        }
        LogUtil.d(TAG, "width:" + mWidth + ",height:" + mHeight + ",NumString - :" + getNum() + ",lenth:" + getNum().length());
        pNumber.setStyle(Paint.Style.FILL);
        pNumber.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = pNumber.getFontMetrics();
        // The baseline is centerY minus (top+bottom)/2. For example, with top -20 and bottom 5 the
        // text sits 7.5 px below centerY, truncated to an int.
        float top = fm.top;
        float bottom = fm.bottom;

        //使文字在圆中垂直居中
        int numY = (int) (rect.centerY() - top / 2 - bottom / 2);
        canvas.drawText(getNum(), rect.centerX(), numY, pNumber);
    }

    /**
     * 将控件绘制为图片
     *
     * @return Bitmap
     */
    public Bitmap toBitmap() {
        // Measuring exactly and laying out at the origin gives onDraw real sizes without the view
        // being attached to a window.
        this.measure(MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.EXACTLY));
        this.layout(0, 0, this.getMeasuredWidth(), this.getMeasuredHeight());
        // The bitmap is 4 px wider and taller than the view. Because the view is drawn at the
        // origin, the extra pixels stay transparent along the right and bottom edges.
        Bitmap b = Bitmap.createBitmap(mWidth + 4, mHeight + 4, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(AppContext.getContext().getResources().getColor(R.color.transparent));
        this.draw(c);
        return b;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public int getSpaceBorder() {
        return spaceBorder;
    }

    public void setSpaceBorder(int spaceBorder) {
        this.spaceBorder = spaceBorder;
    }
}
