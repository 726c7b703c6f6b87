package com.evrovan.upd.x1.videocall.utils;

import com.evrovan.upd.x1.activity.HomeActivity;
import com.evrovan.upd.x1.app.AppContext;
import com.evrovan.upd.x1.utils.Utils;
import com.evrovan.upd.x1.videocall.VideoCallActivity;

/**
 * 应用信息：包名，以及首页、视频通话页是否在前台
 */
public class AppInfoUtils {

    public static String getAppPackageName() {
        return AppContext.getContext().getPackageName();
    }

    public static boolean isHomeActivityShowed() {
        return Utils.isForeground(AppContext.getContext(), HomeActivity.class);
    }

    public static boolean isVideoCallActivityShowed() {
        return Utils.isForeground(AppContext.getContext(), VideoCallActivity.class);
    }
}
