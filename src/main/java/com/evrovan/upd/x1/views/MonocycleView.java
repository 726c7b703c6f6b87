package com.evrovan.upd.x1.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A single progress ring with a text in its centre. The progress is a sweep angle in degrees
 * (360 is a full ring), drawn from the top over a ring of the background colour.
 */
public class MonocycleView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float sweep;
    private int bgColor = Color.LTGRAY;
    private int progressColor = Color.GREEN;
    private String text = "";

    public MonocycleView(Context context) {
        super(context);
    }

    public MonocycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MonocycleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        invalidate();
    }

    /** progress in degrees; the colours are colour resource ids. */
    public void setProgress(float progress, int bgColorRes, int progressColorRes) {
        sweep = progress;
        bgColor = getResources().getColor(bgColorRes);
        progressColor = getResources().getColor(progressColorRes);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 10;
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = size / 2 - stroke / 2;
        rect.set(cx - r, cy - r, cx + r, cy + r);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(bgColor);
        canvas.drawCircle(cx, cy, r, paint);
        paint.setColor(progressColor);
        canvas.drawArc(rect, -90, sweep, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(size / 5);
        paint.setColor(Color.DKGRAY);
        canvas.drawText(text, cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
