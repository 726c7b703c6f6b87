package com.evrovan.upd.x1.host;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;

/**
 * The window manager's part in focus, as on a phone: the screen on top (resumed) gets window focus once its
 * window is added and laid out, and loses it as it pauses (the activity's and its views' onWindowFocusChanged).
 */
final class WindowFocus implements Application.ActivityLifecycleCallbacks {
    @Override
    public void onActivityResumed(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.post(() -> focus(decor, true)); // a view's post waits for its window's first layout
    }

    @Override
    public void onActivityPaused(Activity activity) {
        focus(activity.getWindow().getDecorView(), false);
    }

    /**
     * Tells the window's views and the screen (the decor's window callback). Not through its ViewRootImpl: that also
     * starts the input method on a focused text box, whose window then was laid out again as a later test started.
     */
    private static void focus(View decor, boolean hasFocus) {
        if (decor.isAttachedToWindow()) {
            decor.dispatchWindowFocusChanged(hasFocus);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle state) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle state) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
