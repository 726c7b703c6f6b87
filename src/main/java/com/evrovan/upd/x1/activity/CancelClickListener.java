package com.evrovan.upd.x1.activity;

import android.app.Dialog;
import android.view.View;

/**
 * Cancel of RelationShipActivity's custom role dialog: closes it and keeps the earlier choice.
 */
public class CancelClickListener implements View.OnClickListener {
    private final RelationShipActivity activity;
    private final Dialog dialog;

    public CancelClickListener(RelationShipActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
