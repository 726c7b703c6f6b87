package com.evrovan.map.mobile.engine.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * 带白色描边的文字，地图上任何底色都看得清
 */
public class StrokeTextView extends TextView {
    private TextView borderText;

    public StrokeTextView(Context context) {
        super(context);
        borderText = new TextView(context);
        Paint paint = borderText.getPaint();
        paint.setStrokeWidth(4);
        paint.setStyle(Paint.Style.STROKE);
        borderText.setTextColor(Color.WHITE);
    }

    public void setBorderTextSize(float size) {
        borderText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        CharSequence text = borderText.getText();
        if (text == null || !text.equals(getText())) {
            borderText.setText(getText());
            postInvalidate();
        }
        borderText.getPaint().setFakeBoldText(getPaint().isFakeBoldText());
        borderText.setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
        borderText.setGravity(getGravity());
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        borderText.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        borderText.layout(left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        borderText.draw(canvas);
        super.onDraw(canvas);
    }
}
