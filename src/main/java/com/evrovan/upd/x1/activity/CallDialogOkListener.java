package com.evrovan.upd.x1.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.evrovan.upd.x1.fragment.EasyPageManager;

/**
 * OK of PhoneRecordsActivity's call prompt. After the first-use confirmation (normal type) the
 * chosen action runs: a call, or listening in. When the account's number is not among the
 * watch's contacts (monitor type), the watch's contacts open to add it.
 */
public class CallDialogOkListener implements View.OnClickListener {
    private final PhoneRecordsActivity activity;
    private final int calltype;
    private final int callmode;
    private final Dialog dialog;

    public CallDialogOkListener(PhoneRecordsActivity activity, int calltype, int callmode, Dialog dialog) {
        this.activity = activity;
        this.calltype = calltype;
        this.callmode = callmode;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        if (calltype == PhoneRecordsActivity.CALL_TYPE_MONITOR) {
            Bundle bundle = new Bundle();
            bundle.putString("user_id", activity.currentUserId);
            EasyPageManager.contactList.showMyPage(activity, bundle);
        } else if (callmode == PhoneRecordsActivity.CALL_TYPE_MONITOR) {
            activity.startMonitor();
        } else {
            activity.makeCall(callmode);
        }
    }
}
