package com.evrovan.upd.x1.activity;

import android.view.View;
import android.widget.PopupWindow;

/**
 * PhoneRecordsActivity's first-use prompt closed: the hint icon hides with it.
 */
public class FirstPromptDismissListener implements PopupWindow.OnDismissListener {
    private final PhoneRecordsActivity activity;

    public FirstPromptDismissListener(PhoneRecordsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        activity.findViewById(com.evrovan.upd.x1.R.id.iv_prompt).setVisibility(View.GONE);
    }
}
