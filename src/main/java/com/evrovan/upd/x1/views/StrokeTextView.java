/*
 * Draws text with a coloured outline by pairing this view with a second TextView that is never
 * added to the view hierarchy and whose paint strokes glyph edges instead of filling them.
 * Measure, layout and draw calls are forwarded to that inner view, and its text is refreshed from
 * this one whenever the two differ. The inner view is drawn first, so the ordinary fill drawn
 * afterwards sits on top of the stroke.
 */
package com.evrovan.upd.x1.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

public class StrokeTextView extends TextView {

	private TextView outlineTextView = null;
	private String borderColor;

	public StrokeTextView(Context context) {
		super(context);
		outlineTextView = new TextView(context);
		init();
	}

	public StrokeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		outlineTextView = new TextView(context, attrs);
		init();
	}

	public StrokeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		outlineTextView = new TextView(context, attrs, defStyle);
		init();
	}

	public void init() {
		TextPaint tp1 = outlineTextView.getPaint();
		tp1.setStrokeWidth(3);
		tp1.setStyle(Paint.Style.STROKE);
		// At construction borderColor is still null, so the outline starts with this default until
		// setBorderColor replaces it.
		if (borderColor == null || borderColor.equals("")) {
			borderColor = "#45c01a";
		}
		outlineTextView.setTextColor(Color.parseColor(borderColor));
		outlineTextView.setGravity(getGravity());
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);
		outlineTextView.setLayoutParams(params);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		CharSequence sequence = outlineTextView.getText();

		if (sequence == null || !sequence.equals(getText())) {
			outlineTextView.setText(getText());
			postInvalidate();
		}
		outlineTextView.measure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		outlineTextView.layout(left, top, right, bottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// A fixed-size view's new text is drawn without a measure, so the outline takes it here too.
		if (!getText().equals(outlineTextView.getText())) {
			outlineTextView.setText(getText());
		}
		outlineTextView.draw(canvas);
		// Drawing the fill after the outline keeps the letters readable on top of the 3 px stroke.
		super.onDraw(canvas);
	}
	/**
	 * The string goes through Color.parseColor in init, so it must be a form that method accepts,
	 * such as #RRGGBB; null or empty falls back to the default.
	 */
	public void setBorderColor(String color){
		this.borderColor=color;
		init();
	}
}
