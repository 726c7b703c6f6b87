package com.evmerel.account.oauth.activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

public class PermissionChecker2 {

    /**
     * Whether this app holds GET_ACCOUNTS, checked without the support library.
     */
    public static boolean hasAccountPermission(Context context) {
        return context.checkPermission(Manifest.permission.GET_ACCOUNTS, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }
}
