package com.evrovan.upd.x1.activity;

import com.evrovan.upd.x1.dataManager.ContactHttpManager;
import com.evrovan.upd.x1.dataManager.HttpListener;

/**
 * Reads the picked watch's contacts from the server (stored by ContactHttpManager) off the UI
 * thread, so PhoneRecordsActivity's checks of the account's number see them.
 */
public class BackgroundThread extends Thread {
    private final PhoneRecordsActivity activity;

    public BackgroundThread(PhoneRecordsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ContactHttpManager.getTimocontact(activity.currentUserId, new HttpListener() {
            @Override
            public void onSuccess(Object... result) {
            }

            @Override
            public void onFailure(Object... result) {
            }
        });
    }
}
