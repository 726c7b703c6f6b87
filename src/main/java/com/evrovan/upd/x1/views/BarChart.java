package com.evrovan.upd.x1.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.evrovan.upd.x1.bean.StepAllHistoryBean;

import java.util.List;

/**
 * Draws the step history as one bar per entry, scaled to the largest entry, with the step
 * count above each bar.
 */
public class BarChart extends View {

    private final List<StepAllHistoryBean.History> history;
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarChart(Context context, List<StepAllHistoryBean.History> history) {
        super(context);
        this.history = history;
        barPaint.setColor(Color.parseColor("#92cd12"));
        textPaint.setColor(Color.GRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (history == null || history.isEmpty()) {
            return;
        }
        int max = 1;
        for (StepAllHistoryBean.History h : history) {
            max = Math.max(max, h.step);
        }
        float textH = textPaint.getTextSize();
        float top = getPaddingTop() + textH * 1.5f;
        float bottom = getHeight() - getPaddingBottom();
        float slot = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) history.size();
        for (int i = 0; i < history.size(); i++) {
            int step = history.get(i).step;
            float left = getPaddingLeft() + slot * i + slot * 0.2f;
            float right = left + slot * 0.6f;
            float barTop = bottom - (bottom - top) * step / max;
            canvas.drawRect(left, barTop, right, bottom, barPaint);
            if (slot >= textH * 2) {
                canvas.drawText(String.valueOf(step), (left + right) / 2, barTop - textH / 2, textPaint);
            }
        }
    }
}
