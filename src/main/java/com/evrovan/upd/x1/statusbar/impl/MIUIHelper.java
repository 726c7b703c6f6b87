/*
 * Reads MIUI's dark status bar flag by reflection from MiuiWindowManager$LayoutParams and applies
 * it through the window's setExtraFlags(value, mask) method. It returns false when the window is
 * null or when any lookup or invocation throws, for example when those classes or methods do not
 * exist.
 */
package com.evrovan.upd.x1.statusbar.impl;

import android.app.Activity;
import android.view.Window;

import com.evrovan.upd.x1.statusbar.IStatusBarFontHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * MIUI手机状态栏字体更改辅助类
 */
public class MIUIHelper implements IStatusBarFontHelper {
    @Override
    public boolean setStatusBarLightMode(Activity activity, boolean lightMode) {
        boolean result = true;
        Window window = activity.getWindow();
        if (window != null) {
            Class clazz = window.getClass();
            try {
                int darkModeFlag = 0;
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                // The field is static, so the object argument is ignored.
                darkModeFlag = field.getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                // The mask is always the flag itself, so only that bit changes: passing the flag
                // sets it and passing 0 clears it.
                if (lightMode) {
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag);//黑色字体
                } else {
                    extraFlagField.invoke(window, 0, darkModeFlag);//清除黑色字体
                }
            } catch (Exception e) {
                result=false;
            }
        } else {
            result = false;
        }
        return result;
    }
}
