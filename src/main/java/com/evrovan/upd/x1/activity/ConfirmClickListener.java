package com.evrovan.upd.x1.activity;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

/**
 * OK of a confirmation dialog. In RelationShipActivity's custom role dialog the typed name
 * becomes the chosen role and the custom row is marked, the mom and dad marks are cleared (the
 * reverse of updateRoleSelection). In MyDataActivity's quit dialog the member leaves the family.
 */
public class ConfirmClickListener implements View.OnClickListener {
    private RelationShipActivity activity;
    private EditText nameEdit;
    private MyDataActivity myDataActivity;
    private final Dialog dialog;

    public ConfirmClickListener(RelationShipActivity activity, EditText nameEdit, Dialog dialog) {
        this.activity = activity;
        this.nameEdit = nameEdit;
        this.dialog = dialog;
    }

    public ConfirmClickListener(MyDataActivity activity, Dialog dialog) {
        this.myDataActivity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        if (myDataActivity != null) {
            myDataActivity.quitFamily();
            return;
        }
        activity.roleName = nameEdit.getText().toString().trim();
        activity.applyBtn.setEnabled(true);
        activity.momBtn.setVisibility(View.GONE);
        activity.dadBtn.setVisibility(View.GONE);
        activity.otherBtn.setVisibility(View.VISIBLE);
        activity.addBtn.setVisibility(View.GONE);
        activity.roleNameTv.setText(activity.roleName);
        activity.roleNameTv.setVisibility(View.VISIBLE);
    }
}
