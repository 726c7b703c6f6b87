package com.evrovan.upd.x1.activity;

import android.widget.PopupWindow;

/**
 * PhoneRecordsActivity's "waiting for the watch" popup closed: the listen control is active
 * again (full alpha and colour, clickable).
 */
public class PopupDismissListener implements PopupWindow.OnDismissListener {
    private final PhoneRecordsActivity activity;

    public PopupDismissListener(PhoneRecordsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        activity.setMonitorStyle(255, "#ff66b6ed", true);
    }
}
