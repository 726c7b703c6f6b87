package com.evrovan.upd.x1.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * 把任务交给主线程执行
 */
public class ThreadUtil {

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public static void runOnUIThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            sMainHandler.post(task);
        }
    }
}
