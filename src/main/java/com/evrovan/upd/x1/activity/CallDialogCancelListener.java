package com.evrovan.upd.x1.activity;

import android.app.Dialog;
import android.view.View;

/**
 * Cancel of PhoneRecordsActivity's call prompt: closes it and calls nothing.
 */
public class CallDialogCancelListener implements View.OnClickListener {
    private final PhoneRecordsActivity activity;
    private final Dialog dialog;

    public CallDialogCancelListener(PhoneRecordsActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
