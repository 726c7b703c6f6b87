/*
 * Switches the status bar icon shade on Flyme through hidden LayoutParams fields. It reads the
 * dark-icon bit from a static field, sets or clears that bit in the window attributes' meizuFlags,
 * and then reapplies the attributes. The result is true only when every reflective step succeeds;
 * a null window or any exception, such as the fields being absent, gives false.
 */
package com.evrovan.upd.x1.statusbar.impl;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

import com.evrovan.upd.x1.statusbar.IStatusBarFontHelper;

import java.lang.reflect.Field;

/**
 * 更改状态栏字体颜色， Flyme OS
 */

public class FlymeHelper implements IStatusBarFontHelper {
    @Override
    public boolean setStatusBarLightMode(Activity activity, boolean lightMode) {
        boolean result = true;
        Window window = activity.getWindow();
        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class
                        .getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // The field is static, so no instance is passed.
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                // lightMode true sets the bit and false clears it. Other bits in meizuFlags are
                // kept.
                if (lightMode) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                // The modified attributes take effect only once they are set back on the window.
                window.setAttributes(lp);
            } catch (Exception e) {
                result=false;
            }
        }else {
            result=false;
        }
        return result;
    }
}
