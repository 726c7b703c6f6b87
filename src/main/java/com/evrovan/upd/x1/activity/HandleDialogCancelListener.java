package com.evrovan.upd.x1.activity;

import android.app.Dialog;
import android.view.View;

/**
 * Cancel of TimoDataActivity's shutdown or unbind confirmation: closes it.
 */
public class HandleDialogCancelListener implements View.OnClickListener {
    private final TimoDataActivity activity;
    private final Dialog dialog;

    public HandleDialogCancelListener(TimoDataActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
