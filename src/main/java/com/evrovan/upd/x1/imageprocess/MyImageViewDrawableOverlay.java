package com.evrovan.upd.x1.imageprocess;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.evrovan.upd.x1.imagezoom.ImageViewTouch;
import com.evrovan.upd.x1.imagezoom.ImageZoomListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The picture being tagged: a zoomable picture (zoom can be switched off) that keeps the labels
 * laid over it, reports taps on them to the drawable listener and zoom changes to the zoom
 * listener.
 */
public class MyImageViewDrawableOverlay extends ImageViewTouch {

    private final List<LabelView> labels = new ArrayList<LabelView>();
    private DrawableEventListener drawableEventListener;
    private ImageZoomListener zoomListener;
    private boolean zoomEnabled = true;
    private float lastScale = 1.0f;

    public MyImageViewDrawableOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawableEventListener(DrawableEventListener listener) {
        this.drawableEventListener = listener;
    }

    public void setZoomListener(ImageZoomListener listener) {
        this.zoomListener = listener;
    }

    public void setZoomEnabled(boolean enabled) {
        this.zoomEnabled = enabled;
    }

    public void addLabel(LabelView label) {
        labels.add(label);
    }

    public void removeLabel(LabelView label) {
        labels.remove(label);
    }

    /**
     * Called by a label's touch handling when it was tapped rather than dragged.
     */
    public void onLabelClick(LabelView label) {
        if (drawableEventListener != null && labels.contains(label)) {
            drawableEventListener.onClick(label);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!zoomEnabled) {
            return true;
        }
        boolean handled = super.onTouchEvent(event);
        float scale = getScale();
        if (scale != lastScale) {
            lastScale = scale;
            if (zoomListener != null) {
                zoomListener.onZoomChanged(scale);
            }
        }
        return handled;
    }
}
