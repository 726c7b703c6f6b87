package com.evrovan.upd.x1.activity;

import android.app.Dialog;
import android.view.View;

/**
 * OK of PhoneRecordsActivity's bill notice: closes it.
 */
public class KnowDialogOkListener implements View.OnClickListener {
    private final PhoneRecordsActivity activity;
    private final Dialog dialog;

    public KnowDialogOkListener(PhoneRecordsActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
