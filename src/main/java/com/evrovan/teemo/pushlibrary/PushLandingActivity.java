/*
 * A transient activity with no UI. It passes its creation to the push manager, reads and
 * rebroadcasts the click payload from its launching intent, logs it, and then finishes at once.
 */
package com.evrovan.teemo.pushlibrary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evrovan.teemo.push.PushLogUtils;

public class PushLandingActivity extends Activity {

    private final static String TAG = "PushLanding" + "_" + "PUSH";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Runs before the payload is read, so huawei's helper sees the activity first.
        PushActionManager.getInstance().onCreate(this);
        if(intent != null) {
            String payload =  PushActionManager.getInstance().getPushParams(this, intent);
            PushLogUtils.e(TAG, "payload="+payload);
        } else {
            PushLogUtils.e(TAG, "intent == null");
        }
        finish();
    }
}
