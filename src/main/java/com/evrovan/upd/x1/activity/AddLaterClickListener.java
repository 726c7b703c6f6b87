package com.evrovan.upd.x1.activity;

import android.app.Dialog;
import android.view.View;

/**
 * "Later" of PhoneRecordsActivity's add-short-number dialog: closes it; the number is not offered again.
 */
public class AddLaterClickListener implements View.OnClickListener {
    private final PhoneRecordsActivity activity;
    private final Dialog dialog;

    public AddLaterClickListener(PhoneRecordsActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
