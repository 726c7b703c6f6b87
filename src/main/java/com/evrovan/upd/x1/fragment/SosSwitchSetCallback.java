package com.evrovan.upd.x1.fragment;

import com.evrovan.upd.x1.dataManager.HttpListener;

/**
 * The SOS switch was flipped before the request: a failed request flips it back.
 */
class SosSwitchSetCallback implements HttpListener {
    private final SosMsgControlFragment fragment;

    SosSwitchSetCallback(SosMsgControlFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(Object... result) {
    }

    @Override
    public void onFailure(Object... result) {
        fragment.switchStatus = fragment.switchStatus == 1 ? 0 : 1;
        fragment.refreshSwitchImage();
    }
}
