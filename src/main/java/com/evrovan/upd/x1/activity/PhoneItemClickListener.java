package com.evrovan.upd.x1.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.evrovan.upd.x1.bean.PhoneContactBean;

/**
 * Returns the picked number of a contact from PhoneContactActivity in the "PhoneNumber" extra.
 */
class PhoneItemClickListener implements AdapterView.OnItemClickListener {
    private final PhoneContactActivity activity;
    private final AlertDialog dialog;
    private final PhoneContactBean contact;

    PhoneItemClickListener(PhoneContactActivity activity, AlertDialog dialog, PhoneContactBean contact) {
        this.activity = activity;
        this.dialog = dialog;
        this.contact = contact;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        dialog.dismiss();
        Intent data = new Intent();
        data.putExtra("PhoneNumber", contact.getPhoneList().get(position));
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }
}
