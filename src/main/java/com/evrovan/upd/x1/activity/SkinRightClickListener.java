package com.evrovan.upd.x1.activity;

import android.view.View;

/**
 * Arrow of PhoneRecordsActivity's watch pager (swiping is off): shows the next watch, if any.
 */
public class SkinRightClickListener implements View.OnClickListener {
    private final PhoneRecordsActivity activity;

    public SkinRightClickListener(PhoneRecordsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.selectedIndex < activity.devices.size() - 1) {
            activity.viewPager.setCurrentItem(activity.selectedIndex + 1);
        }
    }
}
