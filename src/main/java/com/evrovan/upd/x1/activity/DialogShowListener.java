package com.evrovan.upd.x1.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Opens the soft keyboard on the custom role dialog's name field once the dialog shows.
 */
public class DialogShowListener implements DialogInterface.OnShowListener {
    private final RelationShipActivity activity;
    private final EditText nameEdit;

    public DialogShowListener(RelationShipActivity activity, EditText nameEdit) {
        this.activity = activity;
        this.nameEdit = nameEdit;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(nameEdit, InputMethodManager.SHOW_IMPLICIT);
    }
}
