package com.evrovan.upd.x1.activity;

import android.app.Dialog;
import android.view.View;

/**
 * Cancel of PhoneRecordsActivity's monitor dialog: closes it.
 */
public class DialogCancelListener implements View.OnClickListener {
    private final PhoneRecordsActivity activity;
    private final Dialog dialog;

    public DialogCancelListener(PhoneRecordsActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
