package com.evrovan.upd.x1.fragment;

import com.evrovan.upd.x1.dataManager.HttpListener;

/**
 * The news push switch was requested: the new value is stored only once the server accepts it,
 * and the switch is redrawn either way.
 */
class PushControlCallback implements HttpListener {
    private final NewsPushControlFragment fragment;
    private final int newValue;

    PushControlCallback(NewsPushControlFragment fragment, int newValue) {
        this.fragment = fragment;
        this.newValue = newValue;
    }

    @Override
    public void onSuccess(Object... result) {
        fragment.lv.saveIntSP("key_news_push_control", newValue);
        fragment.updateSwitchImage();
    }

    @Override
    public void onFailure(Object... result) {
        fragment.updateSwitchImage();
    }
}
