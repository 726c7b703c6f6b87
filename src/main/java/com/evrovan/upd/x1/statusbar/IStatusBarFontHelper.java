package com.evrovan.upd.x1.statusbar;

import android.app.Activity;

/**
 * 设置状态栏字体颜色，处理不同厂商机型的接口
 */
public interface IStatusBarFontHelper {

    /**
     * 设置状态栏字体颜色
     * @param lightMode 是否为高亮模式（白色模式）
     * @return 是否实现了高亮
     */
    public boolean setStatusBarLightMode(Activity activity, boolean lightMode);
}
