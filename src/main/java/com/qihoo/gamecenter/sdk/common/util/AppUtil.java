/*
 * Reads app-level facts for the SDK: the top task's package, the app key and id from manifest
 * meta-data, and the channel name from SdkInfo. Missing data yields "", null or 0 instead of an
 * exception.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.qihoo.gamecenter.sdk.common.stat.SdkInfo;

import java.util.List;

public class AppUtil {
	private static final String META_APPKEY = "QHOPENSDK_APPKEY";
	private static final String META_APPID = "QHOPENSDK_APPID";

	/** 前台任务顶部 Activity 的包名，取不到时为 "" */
	public static String getTopActivityPackage(Context context) {
		if (context == null)
			return "";
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Asks for just one task, the most recent, whose top activity gives the foreground
		// package.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null)
			return "";
		return tasks.get(0).topActivity.getPackageName();
	}

	/** manifest <application> 中的 QHOPENSDK_APPKEY，没有时为 null */
	public static String getAppKey(Context context) {
		Object value = getMetaData(context, META_APPKEY);
		return value == null ? null : value.toString();
	}

	/** manifest <application> 中的 QHOPENSDK_APPID，没有时为 0 */
	public static long getAppId(Context context) {
		Object value = getMetaData(context, META_APPID);
		try {
			// toString lets a meta-data value stored as a number or as a string both parse; a
			// value such as "12a" gives 0.
			return value == null ? 0L : Long.parseLong(value.toString());
		} catch (NumberFormatException e) {
			return 0L;
		}
	}

	public static String getChannel(Context context) {
		// The context is not used.
		return SdkInfo.channelName;
	}

	private static Object getMetaData(Context context, String name) {
		if (context == null)
			return null;
		try {
			// GET_META_DATA is required; without it metaData would be null.
			Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			return meta == null ? null : meta.get(name);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
