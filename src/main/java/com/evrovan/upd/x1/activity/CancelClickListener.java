package com.evrovan.upd.x1.activity;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

/**
 * Cancel of a confirmation dialog (RelationShipActivity's custom role, MyDataActivity's quit):
 * closes it and changes nothing.
 */
public class CancelClickListener implements View.OnClickListener {
    private final Activity activity;
    private final Dialog dialog;

    public CancelClickListener(Activity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
