/*
 * Logs a timing string and passes it to Logu.statistics as "|" + package + "|" + infoList, so
 * package "a.b" with "x" gives "|a.b|x".
 */
package com.evrovan.tm.commonlib.log;

import android.content.Context;
import android.util.Log;

import com.evrovan.tm.commonlib.log.client.Logu;

public class DotUtils {

    public static void statisticsTiming(Context context, String infoList) {
        Log.d("DotUtils",infoList);
        Logu.statistics(
                "|" + context.getPackageName() + "|" + infoList,
                Logu.getStackIndex());
    }
}
