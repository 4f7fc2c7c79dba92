/*
 * Reads and writes private SharedPreferences: long values in a file named by the caller, boolean
 * values in gamecenter_sdk_pref.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写；不指定文件名时用 SDK 的默认文件
 */
public class PrefUtil {
	private static final String DEFAULT_PREF = "gamecenter_sdk_pref";

	/**
	 * MODE_PRIVATE keeps the file readable only by this app.
	 */
	private static SharedPreferences prefs(Context context, String prefName) {
		return context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
	}

	public static void putLong(Context context, String key, long value, String prefName) {
		// commit saves to disk before returning, blocking the calling thread until then.
		prefs(context, prefName).edit().putLong(key, value).commit();
	}

	public static long getLong(Context context, String key, long defValue, String prefName) {
		// defValue is returned when the key is absent from that file.
		return prefs(context, prefName).getLong(key, defValue);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		prefs(context, DEFAULT_PREF).edit().putBoolean(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return prefs(context, DEFAULT_PREF).getBoolean(key, defValue);
	}
}
