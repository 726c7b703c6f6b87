package com.evmerel.account.oauth.util;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

/**
 * The authorize page opens only with an auth url to load.
 */
public class LaunchChecker {

    public boolean canLaunch(Activity activity) {
        Intent intent = activity.getIntent();
        return intent != null && !TextUtils.isEmpty(intent.getStringExtra("url"));
    }
}
