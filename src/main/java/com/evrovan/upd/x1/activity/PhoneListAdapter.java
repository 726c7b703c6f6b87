package com.evrovan.upd.x1.activity;

import android.content.Context;

import com.evrovan.upd.x1.adapter.PhoneAdapter;
import com.evrovan.upd.x1.bean.PhoneContactBean;

/**
 * The numbers of one phone contact, to pick from.
 */
class PhoneListAdapter extends PhoneAdapter {

    PhoneListAdapter(Context context, PhoneContactBean contact) {
        super(context, contact.getPhoneList());
    }
}
