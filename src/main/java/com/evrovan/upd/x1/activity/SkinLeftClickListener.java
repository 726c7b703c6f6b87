package com.evrovan.upd.x1.activity;

import android.view.View;

/**
 * Arrow of PhoneRecordsActivity's watch pager (swiping is off): shows the previous watch, if any.
 */
public class SkinLeftClickListener implements View.OnClickListener {
    private final PhoneRecordsActivity activity;

    public SkinLeftClickListener(PhoneRecordsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.selectedIndex > 0) {
            activity.viewPager.setCurrentItem(activity.selectedIndex - 1);
        }
    }
}
