package com.evrovan.upd.x1.host;

import android.view.View;
import android.view.WindowManagerGlobal;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.util.ReflectionHelpers;

/**
 * The windows a test's screens and dialogs showed close as the next test is set up, as a process's windows close with
 * it (META-INF/services): Robolectric forgets them without closing them, so a late post of the test's own threads (an
 * HTTP reply changing a text) laid such a window out during the next set-up, before its ActivityThread was made.
 */
public final class WindowsClose implements TestEnvironmentLifecyclePlugin {
    /** The window manager of the test now running (Robolectric makes a new one for each test). */
    private static WindowManagerGlobal windows;

    @Override
    public void onSetupApplicationState() {
        if (windows != null) {
            for (View root : windows.getWindowViews()) {
                // a traversal it had scheduled went with the main looper's messages (its barrier too) as the test ended
                ReflectionHelpers.setField(root.getParent(), "mTraversalScheduled", false);
                windows.removeView(root, true);
            }
        }
        windows = WindowManagerGlobal.getInstance();
    }
}
