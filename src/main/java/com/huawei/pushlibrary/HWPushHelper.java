/*
 * Static helpers for the vendor push integration. init asks the push agent for a token, and the
 * device token is kept in a private SharedPreferences file that getDeviceToken, saveDeviceToken,
 * cleanDeviceToken and isInit all use under one key. isHuaWei and support read the
 * ro.build.version.emui system property by reflection to detect the ROM and its version.
 * goPermissionManager and goBootStartManager open system manager screens through goToActivity.
 * goToActivity starts an activity only after checkApkExist finds its package and the package
 * manager resolves the component.
 */
package com.huawei.pushlibrary;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.huawei.android.pushagent.PushManager;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

public class HWPushHelper {

	private static final String TAG = HWPushHelper.class.getName();

	/**
	 * Preferences file and key used by every token accessor below; changing either leaves tokens
	 * already stored under the old names unread.
	 */
	private static final String SP_NAME = "com.huawei.push.sp";
	private static final String SP_NAME_DEVICE_TOKEN = "device_token";

	/**
	 * 初始化华为push，请求token
	 */
	
	public static void init(Context context){
		Log.i(TAG, "@@@@@华为push初始化");
		// No token is returned here; the push agent delivers it later through a push receiver's
		// onToken callback.
		PushManager.requestToken(context);
	}
	
	public static boolean isHuaWei() {
		boolean flag = false;
		try {
			// SystemProperties is hidden from the SDK, so it is reached by reflection; any
			// failure, such as the class or method being absent, lands in the catch and leaves
			// flag false.
			Class<?> spClz = Class.forName("android.os.SystemProperties");
			Method method = spClz.getDeclaredMethod("get", String.class);
			String emui = (String) method.invoke(spClz,
					"ro.build.version.emui");
			if (StringUtils.isNotBlank(emui)) {
				flag = true;
			}
			Log.i(TAG, "@@@@@@@@@@@@@@@@isHuaWei|" + emui + "|" + StringUtils.isNotBlank(emui) + "|" + flag);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
		return flag;
	}
	
	public static boolean isInit(Context context) {
		// True only when a non-blank token is stored, so after cleanDeviceToken this returns
		// false.
		return StringUtils.isNotBlank(getDeviceToken(context));
	}

	public static String getDeviceToken(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
		return sp.getString(SP_NAME_DEVICE_TOKEN, "");
	}

	public static void saveDeviceToken(Context context, String deviceToken) {
		SharedPreferences sp = context.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString(SP_NAME_DEVICE_TOKEN, deviceToken);
		editor.commit();
	}

	public static void cleanDeviceToken(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
		Editor editor = sp.edit();
		// Writing null for the key makes getDeviceToken fall back to its empty-string default.
		editor.putString(SP_NAME_DEVICE_TOKEN, null);
		editor.commit();
	}

	public static boolean support() {
		boolean flag = false;
		try {
			Class<?> spClz = Class.forName("android.os.SystemProperties");
			Method method = spClz.getDeclaredMethod("get", String.class);
			String emui = (String) method.invoke(spClz, "ro.build.version.emui");
			// The property needs exactly one underscore-separated suffix that parses as a float of
			// at least 2.0. For example, EmotionUI_2.3 splits into two parts and 2.3 passes. A
			// value without an underscore fails, and a non-numeric suffix throws
			// NumberFormatException, which the catch turns into false.
			if (StringUtils.isNotBlank(emui) && emui.contains("_")) {
				String[] strs = emui.split("_");
				if (strs.length == 2) {
					if (Float.parseFloat(strs[1]) >= 2.0f) {
						flag = true;
					}
				}
			}
			Log.i(TAG, "@@@@@@@@@@@@@@@@hasPushService|" + emui + "|" + StringUtils.isNotBlank(emui) + "|" + flag);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
		return flag;
	}
	
	/** 权限的设置 **/
	public static boolean goPermissionManager(Context ctx) {
		return goToActivity(ctx, "com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity");
	}
	
	/**
	 * 自启动-进入自启动-应用程序自启动
	 */
	public static boolean goBootStartManager(Context ctx) {
		String ACTIVITY_NAME1 = "com.huawei.systemmanager.optimize.bootstart.BootStartActivity";
		String ACTIVITY_NAME2 = "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity";
		String PACKAGE_NAME = "com.huawei.systemmanager";
		// Screens are tried in order and the first one that resolves and starts wins; false means
		// neither could be opened on this device.
		for (String ACTIVITY_NAME : Arrays.asList(ACTIVITY_NAME1, ACTIVITY_NAME2)) {
			if (goToActivity(ctx, PACKAGE_NAME, ACTIVITY_NAME)) {
				return true;
			}
		}
		return false;
	}
	
	private static boolean goToActivity(Context ctx, String packageName, String activityName) {
		boolean flag = false;
		if (checkApkExist(ctx, packageName)) {
			try {
				Intent intent = new Intent();
				// NEW_TASK lets the activity start from a non-Activity context such as an
				// application context.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ComponentName cp = new ComponentName(packageName, activityName);
				intent.setComponent(cp);
				// Resolving the explicit component first avoids ActivityNotFoundException when the
				// package is installed but lacks this screen.
				List<ResolveInfo> resolveInfos = ctx.getPackageManager().queryIntentActivities(intent, 0);
				if (resolveInfos == null || resolveInfos.isEmpty()) {
					Log.i(TAG, packageName + "App存在，Activity不存在|" + packageName + "|" + activityName);
				} else {
					Log.i(TAG, packageName + "App存在，Activity存在|" + packageName + "|" + activityName);
					ctx.startActivity(intent);
					flag = true;
				}
			} catch (Exception e) {
				// Any start failure, for example a SecurityException for a screen that is not
				// exported, is logged and reported as false.
				Log.e(TAG, e.getMessage(), e);
			}
		} else {
			Log.i(TAG, "App不存在|" + packageName + "|" + activityName);
		}
		return flag;
	}

	private static boolean checkApkExist(Context context, String packageName) {
		if (packageName == null || "".equals(packageName))
			return false;
		try {
			// Installed-package check: NameNotFoundException means the package is not installed,
			// so the method returns false.
			return context.getPackageManager().getApplicationInfo(packageName, 0) != null;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

}
