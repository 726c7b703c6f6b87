/*
 * Static entry points for the HMS push client. onCreate and onDestroy forward the Activity
 * lifecycle to the HMSWorker singleton. The device token is cached in a private preferences file:
 * whether it is present decides isInit, and init rebroadcasts its value through PushHelper. Device
 * checks read a build property by reflection, and the navigation helpers open system manager
 * screens only after confirming the package is installed and the activity resolves.
 */
package com.evrovan.teemo.push.huawei;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.evrovan.teemo.push.PushConstant;
import com.evrovan.teemo.push.PushHelper;
import com.evrovan.teemo.push.PushLogUtils;
import com.evrovan.teemo.push.StringUtils;
import com.evrovan.teemo.pushlibrary.PushActionManager;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

public class HMSPushHelper {

    private static final String TAG = "HMSPushHelper";

    private static final String SP_NAME = "com.huawei.push.sp"; //sharedPreferences name
    private static final String SP_NAME_DEVICE_TOKEN = "device_token"; //sharedPreferences key

    /**
     * HMSWorker builds its client only on the first initHMSClient call, so this must come before
     * any other worker use. The activity is kept weakly for later reconnects.
     */
    public static void onCreate(Activity activity) {
        PushLogUtils.d(TAG + PushConstant.PUSH_TAG, "onCreate - initHMSClient ");
        HMSWorker.getInstance().initHMSClient(activity);
    }

    /**
     * The client object is kept, and initHMSClient builds and connects one only when none exists.
     */
    public static void onDestroy(Activity activity) {
        PushLogUtils.d(TAG + PushConstant.PUSH_TAG, "onDestroy - initHMSClient ");
        HMSWorker.getInstance().doDisconnect();
    }

    /**
     * Rebroadcasts the cached token so listeners get it again without waiting for the service.
     * With an empty cache nothing is sent.
     */
    public static void init(Context context) {
        String deveiceToken = HMSPushHelper.getDeviceToken(context);
        if (!StringUtils.isBlank(deveiceToken)) {
            PushHelper.sendBroadcastDeviceToken(context, PushActionManager.PushType.huawei.name(), deveiceToken);
        }
    }

    public static boolean isInit(Context context) {
        String deveiceToken = HMSPushHelper.getDeviceToken(context);
        return StringUtils.isNotBlank(deveiceToken);
    }

    public static String getDeviceToken(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // Returns an empty string, not null, when no token was saved or after cleanDeviceToken.
        return sp.getString(SP_NAME_DEVICE_TOKEN, "");
    }

    public static void saveDeviceToken(Context context, String token) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(SP_NAME_DEVICE_TOKEN, token);
        editor.commit();
    }

    public static void cleanDeviceToken(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Putting null through the editor removes the key, so getDeviceToken falls back to its
        // empty default.
        editor.putString(SP_NAME_DEVICE_TOKEN, null);
        editor.commit();
    }

    public void initWhenNot(Context context) {
    }

    public static boolean isHuaWei() {
        String TAG_CONN = TAG + PushConstant.PUSH_TAG;
        boolean isHuaWei = false;
        try {
            // SystemProperties is not public API, so it is reached by reflection. A missing class
            // or method lands in the catch, and any non-blank property value counts as a match.
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getDeclaredMethod("get", String.class);
            String version = (String) method.invoke(clazz, "ro.build.version.emui");
            if (StringUtils.isNotBlank(version)) {
                isHuaWei = true;
            }
            PushLogUtils.i(TAG_CONN, "isHuaWei|"
                    + version + "|" + StringUtils.isNotBlank(version) + "|" + isHuaWei);
        } catch (Exception e) {
            PushLogUtils.e(TAG_CONN, e.getMessage(), e);
        }
        return isHuaWei;
    }

    public static boolean support() {
        String TAG_CONN = TAG + PushConstant.PUSH_TAG;
        boolean hasPushService = false;
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getDeclaredMethod("get", String.class);
            String version = (String) method.invoke(clazz, "ro.build.version.emui");
            // Example: "x_3.1" splits into two parts and 3.1 >= 2.0 gives true. "x_1.5" gives
            // false, and "x_2.0_1" has three parts and gives false. A non-numeric second part
            // throws NumberFormatException, which is caught below.
            if (StringUtils.isNotBlank(version) && version.contains("_")) {
                String[] strArray = version.split("_");
                if (strArray.length == 2) {
                    float versionLevel = Float.parseFloat(strArray[1]);
                    if (versionLevel >= 2.0) {
                        hasPushService = true;
                    }
                }
            }
            PushLogUtils.i(TAG_CONN, "hasPushService|"
                    + version + "|" + StringUtils.isNotBlank(version) + "|" + hasPushService);
        } catch (Exception e) {
            PushLogUtils.e(TAG_CONN, e.getMessage(), e);
        }
        return hasPushService;
    }

    public static boolean goPermissionManager(Context context) {
        return goToActivity(context, "com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity");
    }

    public static boolean goBootStartManager(Context context) {
        // Candidates are tried in order, and the first one that resolves and starts ends the
        // search, so at most one screen opens.
        List<String> activityList = Arrays.asList(
                "com.huawei.systemmanager.optimize.bootstart.BootStartActivity",
                "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"
        );
        for (String activity : activityList) {
            boolean success = goToActivity(context, "com.huawei.systemmanager", activity);
            if (success) {
                //跳转某个一个后不再继续跳转
                return true;
            }
        }
        return false;
    }

    private static boolean goToActivity(Context context, String packageName, String activity) {
        String TAG_CONN = TAG + PushConstant.PUSH_TAG;
        final boolean appExist = checkApkExist(context, packageName);
        if (appExist) {
            try {
                Intent intent = new Intent();
                // NEW_TASK is needed because the context may be a non-Activity context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(new ComponentName(packageName, activity));
                //避免没有activity启动失败
                PackageManager packageManager = context.getPackageManager();
                // Resolving first avoids ActivityNotFoundException when the named screen is absent
                // on this device. An empty result returns false so the caller can try the next
                // candidate.
                List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
                if (list != null && !list.isEmpty()) {
                    PushLogUtils.i(TAG_CONN, packageName + "App存在，Activity存在|" + packageName + "|" + activity);
                    context.startActivity(intent);
                    return true;
                } else {
                    PushLogUtils.i(TAG_CONN, packageName + "App存在，Activity不存在|" + packageName + "|" + activity);
                }
            } catch (Exception e) {
                PushLogUtils.e(TAG_CONN, e.getMessage(), e);
            }
        } else {
            PushLogUtils.i(TAG_CONN, "App不存在|" + packageName + "|" + activity);
        }
        return false;
    }

    private static boolean checkApkExist(Context context, String packageName) {
        // A null or empty package name counts as not installed. An unknown package throws
        // NameNotFoundException, which is also mapped to false.
        if (packageName == null || "".equals(packageName))
            return false;
        try {
            ApplicationInfo applicationInfo = context.getPackageManager()
                    .getApplicationInfo(packageName, 0);
            if (applicationInfo == null) {
                return false;
            }
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

}
