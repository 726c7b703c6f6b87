package com.evrovan.upd.x1.activity;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.evrovan.upd.x1.imageprocess.LabelView;
import com.evrovan.upd.x1.imageprocess.MyImageViewDrawableOverlay;

/**
 * Drags a label over the picture; a touch that does not move is a tap on the label.
 */
class LabelTouchListener implements View.OnTouchListener {

    private final MyImageViewDrawableOverlay imageView;
    private final LabelView label;
    private float lastX;
    private float lastY;
    private boolean moved;

    LabelTouchListener(MyImageViewDrawableOverlay imageView, LabelView label) {
        this.imageView = imageView;
        this.label = label;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getRawX();
                lastY = event.getRawY();
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - lastX;
                float dy = event.getRawY() - lastY;
                int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
                if (moved || Math.abs(dx) > slop || Math.abs(dy) > slop) {
                    moved = true;
                    label.moveBy((int) dx, (int) dy);
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    imageView.onLabelClick(label);
                }
                break;
            default:
                break;
        }
        return true;
    }
}
