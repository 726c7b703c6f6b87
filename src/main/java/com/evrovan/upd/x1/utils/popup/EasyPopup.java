package com.evrovan.upd.x1.utils.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A PopupWindow built in a chain (create().setContentView(..).apply()) and shown beside an anchor
 * view by YGravity and XGravity.
 */
public class EasyPopup {

    private PopupWindow mPopupWindow;
    private View mContentView;
    private boolean mFocusAndOutsideEnable = true;

    public static EasyPopup create() {
        return new EasyPopup();
    }

    public EasyPopup setContentView(Context context, int layoutId) {
        mContentView = LayoutInflater.from(context).inflate(layoutId, null);
        return this;
    }

    public EasyPopup setFocusAndOutsideEnable(boolean enable) {
        mFocusAndOutsideEnable = enable;
        return this;
    }

    public EasyPopup apply() {
        mPopupWindow = new PopupWindow(mContentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setFocusable(mFocusAndOutsideEnable);
        mPopupWindow.setOutsideTouchable(mFocusAndOutsideEnable);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mContentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        return this;
    }

    public View findViewById(int id) {
        return mContentView.findViewById(id);
    }

    public void dismiss() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }

    /**
     * @param yGravity YGravity value
     * @param xGravity XGravity value
     * @param x        extra offset to the right
     * @param y        extra offset downwards
     */
    public void showAtAnchorView(View anchor, int yGravity, int xGravity, int x, int y) {
        int width = mContentView.getMeasuredWidth();
        int height = mContentView.getMeasuredHeight();
        int offsetX;
        switch (xGravity) {
            case XGravity.LEFT:
                offsetX = -width;
                break;
            case XGravity.RIGHT:
                offsetX = anchor.getWidth();
                break;
            case XGravity.ALIGN_LEFT:
                offsetX = 0;
                break;
            case XGravity.ALIGN_RIGHT:
                offsetX = anchor.getWidth() - width;
                break;
            default:
                offsetX = (anchor.getWidth() - width) / 2;
                break;
        }
        int offsetY;
        switch (yGravity) {
            case YGravity.ABOVE:
                offsetY = -anchor.getHeight() - height;
                break;
            case YGravity.BELOW:
                offsetY = 0;
                break;
            case YGravity.ALIGN_TOP:
                offsetY = -anchor.getHeight();
                break;
            case YGravity.ALIGN_BOTTOM:
                offsetY = -height;
                break;
            default:
                offsetY = -anchor.getHeight() / 2 - height / 2;
                break;
        }
        mPopupWindow.showAsDropDown(anchor, offsetX + x, offsetY + y);
    }
}
