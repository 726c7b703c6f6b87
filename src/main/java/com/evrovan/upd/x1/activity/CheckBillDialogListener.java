package com.evrovan.upd.x1.activity;

import android.app.Dialog;
import android.view.View;

/**
 * OK of TimoDataActivity's bill notice: closes it.
 */
public class CheckBillDialogListener implements View.OnClickListener {
    private final TimoDataActivity activity;
    private final Dialog dialog;

    public CheckBillDialogListener(TimoDataActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
