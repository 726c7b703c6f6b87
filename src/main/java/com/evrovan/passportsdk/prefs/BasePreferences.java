package com.evrovan.passportsdk.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

/**
 * 功能：存储操作共有部分
 */
public class BasePreferences {
	/**
	 * 写入string类型的数据
	 * @param context 调用者的上下文
	 * @param filename 存储所属文件名
	 * @param key 存储字段名
	 * @param value 存储内容
	 */
	public static void writeStringPrefs(Context context, String filename,String key, String value) {
		// A null context or an empty file name or key makes the write a silent no-op.
		if (context == null || TextUtils.isEmpty(filename) || TextUtils.isEmpty(key)) {
			return;
		}
		// The package name is prefixed to the file name, so "pp_uploadConfig" in package "a.b" is
		// stored in the file "a.b.pp_uploadConfig".
		SharedPreferences preferences = context.getSharedPreferences(context.getPackageName()+"."+ filename,Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString(key, value);
		// commit() writes synchronously and blocks the calling thread until the write finishes.
		editor.commit();
	}

	/**
	 * 存储boolean类型的数据
	 * @param context 调用者的上下文
	 * @param filename 存储所属文件名
	 * @param key 存储字段名
	 * @param value 存储内容
	 */
	public static void writeBoolPrefs(Context context, String filename,String key, boolean value) {
		if (context == null || TextUtils.isEmpty(filename) || TextUtils.isEmpty(key)) {
			return;
		}
		SharedPreferences preferences = context.getSharedPreferences(context.getPackageName()+"."+filename, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	/**
	 * 读取String类型的数据
	 * @param context 调用者的上下文
	 * @param filename 存储所属文件名
	 * @param key 存储字段名
	 * @param defValue 默认返回值
	 * @return 对应key的值或默认返回值 
	 */
	public static String readStringPrefs(Context context, String filename,	String key, String defValue) {
		String value = defValue;
		if (context == null || TextUtils.isEmpty(filename) || TextUtils.isEmpty(key)) {
			return value;
		}
		SharedPreferences preferences = context.getSharedPreferences(context.getPackageName()+"."+filename, Context.MODE_PRIVATE);
		value = preferences.getString(key, null);
		// An empty stored string counts as missing, so both "" and an absent key return defValue.
		if (TextUtils.isEmpty(value)) {
			value = defValue;
		}
		return value;
	}
	
	/**
	 * 读取boolean类型的数据
	 * @param context 调用者的上下文
	 * @param filename 存储所属文件名
	 * @param key 存储字段名
	 * @param defValue 默认返回值
	 * @return 对应key的值或默认返回值 
	 */
	public static boolean readBoolPrefs(Context context, String filename,String key, boolean defValue) {
		boolean value = defValue;
		if (context == null || TextUtils.isEmpty(filename) || TextUtils.isEmpty(key)) {
			return value;
		}
		SharedPreferences preferences = context.getSharedPreferences(context.getPackageName()+"."+filename, Context.MODE_PRIVATE);
		value = preferences.getBoolean(key, defValue);
		return value;
	}
}
