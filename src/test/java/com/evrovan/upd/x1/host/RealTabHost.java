package com.evrovan.upd.x1.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * TabHost and its TabSpec run their own code (robolectric.properties): Robolectric's ShadowTabHost
 * adds each tab's indicator to the TabHost itself instead of its TabWidget, so the indicators lie
 * over the whole screen and tapping one opens no tab.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
