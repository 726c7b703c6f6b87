package com.evrovan.upd.x1.utils;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Shows one view in a popup above an anchor view; a new view replaces the one shown.
 */
public class PopupWindowHelper {
    private View popupView;
    private PopupWindow mPopupWindow;

    public void setPopupView(View view) {
        dismiss();
        popupView = view;
        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /** Shows the popup above the anchor, moved by the given offsets. */
    public void showAsPopUp(View anchor, int xoff, int yoff) {
        if (mPopupWindow == null) return;
        popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        mPopupWindow.showAtLocation(anchor, Gravity.LEFT | Gravity.TOP,
                location[0] + xoff, location[1] - popupView.getMeasuredHeight() + yoff);
    }

    public void dismiss() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }
}
