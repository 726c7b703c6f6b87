package com.evrovan.upd.x1.activity;

import android.view.View;

import com.evrovan.upd.x1.dataManager.HttpListener;

/**
 * The code was sent to the phone: BindPhoneBabyActivity locks its "get code" button for 60
 * seconds. A failure shows the server's message (or the phone error).
 */
public class VerifyCodeCallback implements HttpListener {
    private final BindPhoneBabyActivity activity;

    public VerifyCodeCallback(BindPhoneBabyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object... result) {
        activity.hideLoading();
        activity.errorView.setVisibility(View.INVISIBLE);
        activity.state = 60;
        activity.handler.sendEmptyMessage(0);
    }

    @Override
    public void onFailure(Object... result) {
        BindPhoneCallback.showFailure(activity, result);
    }
}
