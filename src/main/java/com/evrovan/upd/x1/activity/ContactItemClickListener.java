package com.evrovan.upd.x1.activity;

import android.view.View;
import android.widget.AdapterView;

import com.evrovan.upd.x1.bean.PhoneContactBean;

/**
 * A tap on a contact of PhoneContactActivity offers its numbers.
 */
class ContactItemClickListener implements AdapterView.OnItemClickListener {
    private final PhoneContactActivity activity;

    ContactItemClickListener(PhoneContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PhoneContactActivity.showPhoneChoice(activity, (PhoneContactBean) activity.adapter.getItem(position));
    }
}
