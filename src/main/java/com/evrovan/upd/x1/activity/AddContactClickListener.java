package com.evrovan.upd.x1.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.evrovan.upd.x1.activity.phone.PhoneT2AddorEditContactActivity;
import com.evrovan.upd.x1.bean.ContactBean;
import com.evrovan.upd.x1.utils.FamilyUtils;

import java.util.ArrayList;

/**
 * "Add" of PhoneRecordsActivity's add-short-number dialog: the short number joins the account's
 * contact on the watch, and the contact's editor opens with it filled in (the parents page for
 * E1 and later watches).
 */
public class AddContactClickListener implements View.OnClickListener {
    private final PhoneRecordsActivity activity;
    private final ContactBean contact;
    private final ArrayList<ContactBean> list;
    private final String shortNum;
    private final Dialog dialog;

    public AddContactClickListener(PhoneRecordsActivity activity, ContactBean contact,
                                   ArrayList<ContactBean> list, String shortNum, Dialog dialog) {
        this.activity = activity;
        this.contact = contact;
        this.list = list;
        this.shortNum = shortNum;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        contact.ext.add(shortNum);
        Intent intent = new Intent();
        intent.putExtra("timoId", activity.currentUserId);
        intent.putExtra("ContactBean", contact);
        if (FamilyUtils.isTimoOverE1(activity.currentUserId)) {
            intent.putExtra("FromWhere", 2);
            intent.setClass(activity, ParentsInfoActivity.class);
        } else {
            intent.putExtra("idx", contact.idx);
            intent.putExtra("contactList", list);
            intent.setClass(activity, PhoneT2AddorEditContactActivity.class);
        }
        activity.startActivity(intent);
        dialog.dismiss();
    }
}
