package com.evrovan.upd.x1.activity;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

/**
 * OK of the custom role dialog: the typed name becomes the chosen role and the custom row is
 * marked, the mom and dad marks are cleared (the reverse of updateRoleSelection).
 */
public class ConfirmClickListener implements View.OnClickListener {
    private final RelationShipActivity activity;
    private final EditText nameEdit;
    private final Dialog dialog;

    public ConfirmClickListener(RelationShipActivity activity, EditText nameEdit, Dialog dialog) {
        this.activity = activity;
        this.nameEdit = nameEdit;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        activity.roleName = nameEdit.getText().toString().trim();
        activity.applyBtn.setEnabled(true);
        activity.momBtn.setVisibility(View.GONE);
        activity.dadBtn.setVisibility(View.GONE);
        activity.otherBtn.setVisibility(View.VISIBLE);
        activity.addBtn.setVisibility(View.GONE);
        activity.roleNameTv.setText(activity.roleName);
        activity.roleNameTv.setVisibility(View.VISIBLE);
        dialog.dismiss();
    }
}
