// Stand-in for the maker's usage statistics SDK (com.evrovan.plus.SogouPlus): keeps which screen
// is shown and logs how long it was shown, sending nothing anywhere.
package com.evrovan.plus;

import android.app.Activity;
import android.os.SystemClock;
import android.util.Log;

public class SogouPlus {

    private static String sPage;
    private static long sStart;

    public static void onResume(Activity activity) {
        sPage = activity.getClass().getSimpleName();
        sStart = SystemClock.elapsedRealtime();
    }

    public static void onPause(Activity activity) {
        if (activity.getClass().getSimpleName().equals(sPage)) {
            Log.d("SogouPlus", sPage + " shown " + (SystemClock.elapsedRealtime() - sStart) + " ms");
            sPage = null;
        }
    }
}
