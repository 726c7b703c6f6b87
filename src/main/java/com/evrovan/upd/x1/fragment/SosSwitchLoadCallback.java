package com.evrovan.upd.x1.fragment;

import com.evrovan.upd.x1.dataManager.HttpListener;

/**
 * The SOS switch's state has loaded (result[0], 0 off): the page shows it.
 */
class SosSwitchLoadCallback implements HttpListener {
    private final SosMsgControlFragment fragment;

    SosSwitchLoadCallback(SosMsgControlFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(Object... result) {
        if (result != null && result.length > 0 && result[0] instanceof Integer) {
            fragment.switchStatus = (Integer) result[0];
            fragment.refreshSwitchImage();
        }
    }

    @Override
    public void onFailure(Object... result) {
    }
}
