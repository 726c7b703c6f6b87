package com.evrovan.upd.x1.activity;

import android.app.Dialog;
import android.view.View;

/**
 * "Super listen" of PhoneRecordsActivity's monitor dialog: the watch is ready, so its number is
 * called to listen in.
 */
public class MonitorOkClickListener implements View.OnClickListener {
    private final PhoneRecordsActivity activity;
    private final Dialog dialog;

    public MonitorOkClickListener(PhoneRecordsActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        activity.makeCall(PhoneRecordsActivity.CALL_TYPE_MONITOR);
    }
}
