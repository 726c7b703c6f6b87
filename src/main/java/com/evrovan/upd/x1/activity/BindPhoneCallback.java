package com.evrovan.upd.x1.activity;

import android.view.View;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.dataManager.HttpListener;

/**
 * The code matched the phone: BindPhoneBabyActivity saves the baby's data with it. A failure
 * shows the server's message (or the phone error).
 */
public class BindPhoneCallback implements HttpListener {
    private final BindPhoneBabyActivity activity;

    public BindPhoneCallback(BindPhoneBabyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object... result) {
        activity.submitInfo();
    }

    @Override
    public void onFailure(Object... result) {
        showFailure(activity, result);
    }

    static void showFailure(BindPhoneBabyActivity activity, Object... result) {
        activity.hideLoading();
        if (result.length > 0 && result[0] != null) {
            activity.errorView.setText(result[0].toString());
        } else {
            activity.errorView.setText(R.string.error_phone);
        }
        activity.errorView.setVisibility(View.VISIBLE);
    }
}
