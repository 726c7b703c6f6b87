package com.evrovan.map.mobile.engine.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * 比例尺的标尺：底边加两端竖线
 */
public class ScaleView extends View {
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ScaleView(Context context) {
        super(context);
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        float half = paint.getStrokeWidth() / 2;
        canvas.drawLine(half, 0, half, h, paint);
        canvas.drawLine(w - half, 0, w - half, h, paint);
        canvas.drawLine(0, h - half, w, h - half, paint);
    }
}
