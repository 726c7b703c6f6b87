package com.evrovan.upd.x1.views;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;

/**
 * A ring that fills clockwise from the top: an outline ring, the progress arc over it, a filled
 * centre and a point at the arc's end. progress runs from 0 to 1 and is animated by name
 * ("progress"), so setProgress/getProgress must stay.
 */
public class CircularProgressDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private int ringWidth;
    private int outlineColor;
    private int ringColor;
    private int centerColor;
    private float pointDis;
    private int pointRadius;
    private float progress;
    private boolean multicolor;
    private int alpha = 255;

    private CircularProgressDrawable(Builder b) {
        ringWidth = b.ringWidth;
        outlineColor = b.outlineColor;
        ringColor = b.ringColor;
        centerColor = b.centerColor;
        pointDis = b.pointDis;
        pointRadius = b.pointRadius;
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidateSelf();
    }

    public float getProgress() {
        return progress;
    }

    /** Multicolour draws the arc as a green to yellow to red sweep instead of the ring colour. */
    public void setMulticolor(boolean multicolor) {
        this.multicolor = multicolor;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float size = Math.min(b.width(), b.height());
        float cx = b.exactCenterX(), cy = b.exactCenterY();
        float radius = size / 2 - ringWidth / 2f - Math.max(0, pointRadius - ringWidth / 2f);
        arcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);

        paint.setShader(null);
        paint.setStyle(Paint.Style.FILL);
        setPaintColor(centerColor);
        canvas.drawCircle(cx, cy, radius - ringWidth / 2f, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ringWidth);
        setPaintColor(outlineColor);
        canvas.drawCircle(cx, cy, radius, paint);

        float sweep = 360 * Math.max(0, Math.min(1, progress));
        if (multicolor) {
            SweepGradient g = new SweepGradient(cx, cy, new int[]{Color.GREEN, Color.YELLOW, Color.RED, Color.GREEN}, null);
            canvas.save();
            canvas.rotate(-90, cx, cy);
            paint.setShader(g);
            canvas.drawArc(arcRect, 0, sweep, false, paint);
            canvas.restore();
            paint.setShader(null);
        } else {
            setPaintColor(ringColor);
            canvas.drawArc(arcRect, -90, sweep, false, paint);
        }

        if (sweep > 0 && pointRadius > 0) {
            double a = Math.toRadians(sweep - 90);
            float r = radius + pointDis;
            paint.setStyle(Paint.Style.FILL);
            setPaintColor(multicolor ? Color.RED : ringColor);
            canvas.drawCircle(cx + (float) (r * Math.cos(a)), cy + (float) (r * Math.sin(a)), pointRadius, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    private void setPaintColor(int color) {
        paint.setColor(color);
        paint.setAlpha(Color.alpha(color) * alpha / 255);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public static class Builder {
        private int ringWidth;
        private int outlineColor;
        private int ringColor;
        private int centerColor;
        private float pointDis;
        private int pointRadius;

        public Builder setRingWidth(int ringWidth) {
            this.ringWidth = ringWidth;
            return this;
        }

        public Builder setOutlineColor(int outlineColor) {
            this.outlineColor = outlineColor;
            return this;
        }

        public Builder setRingColor(int ringColor) {
            this.ringColor = ringColor;
            return this;
        }

        public Builder setCenterColor(int centerColor) {
            this.centerColor = centerColor;
            return this;
        }

        public Builder setPointDis(float pointDis) {
            this.pointDis = pointDis;
            return this;
        }

        public Builder setPointRadius(int pointRadius) {
            this.pointRadius = pointRadius;
            return this;
        }

        public CircularProgressDrawable create() {
            return new CircularProgressDrawable(this);
        }
    }
}
