/*
 * Wraps the QHStat agent for analytics events. init configures the agent from an activity. Each
 * report first sets the user id to the current qid, then sends the event with common parameters
 * merged with any caller parameters. The common parameters are app key, app id, package, SDK
 * version and code, qid and login state.
 */
package com.qihoo.gamecenter.sdk.common.stat;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.common.account.AccountState;
import com.qihoo.gamecenter.sdk.common.util.AppUtil;
import com.qihoo.gamecenter.sdk.common.util.LogUtil;
import com.qihoo.sdk.report.QHConfig;
import com.qihoo.sdk.report.QHStatAgent;

import java.util.HashMap;

public class StatReporter {
	private static String sdkVersion;
	private static String sdkVersionCode;

	protected static HashMap buildCommonParams(Context context) {
		HashMap params = new HashMap();
		// Empty or null app key and package name are left out of the map rather than sent blank.
		String appKey = AppUtil.getAppKey(context);
		if (!TextUtils.isEmpty(appKey))
			params.put("appkey", appKey);
		String appId = String.valueOf(AppUtil.getAppId(context));
		if (!TextUtils.isEmpty(appId))
			params.put("appid", appId);
		if (context != null) {
			String packageName = context.getPackageName();
			if (!TextUtils.isEmpty(packageName))
				params.put("packagename", packageName);
		}
		// Both fields are filled by the static block at the end, which runs during class
		// initialization, before any of these methods.
		params.put("sdkVersionName", sdkVersion);
		params.put("sdkVersionCode", sdkVersionCode);
		params.put("qid", AccountInfo.getQid());
		// "login" only when token, session id and qid are all non-empty.
		params.put("loginStatus", isLoggedIn() ? "login" : "notlogin");
		return params;
	}

	public static HashMap buildKeyValueParams(String key, String value) {
		HashMap params = new HashMap();
		params.put(key, value);
		return params;
	}

	public static HashMap buildMapFromArrays(String[] keys, String[] values) {
		HashMap params = new HashMap();
		// Arrays of zero or unequal length give an empty map; a null array throws
		// NullPointerException.
		if ((keys.length > 0) && (values.length > 0) && (keys.length == values.length))
			for (int i = 0; i < keys.length; i++)
				params.put(keys[i], values[i]);
		return params;
	}

	public static HashMap buildReasonParams(String reason) {
		HashMap params = new HashMap();
		params.put("reason", reason);
		return params;
	}

	public static void init(Activity activity) {
		if (activity != null) {
			QHConfig.setAppkey(activity, "YOUR_QHSTAT_APPKEY");
			String channel = AppUtil.getChannel(activity);
			// Joins name and code, e.g. "1.5.0_518".
			String version = sdkVersion + "_" + sdkVersionCode;
			LogUtil.d("", "QHStat", "channel=" + channel + ", version=" + version);
			QHStatAgent.registerActivity(activity.getApplication());
			QHStatAgent.setChannel(activity, channel);
			QHConfig.setDebugMode(activity, LogUtil.debug);
			QHConfig.setVersionName(version);
			QHStatAgent.setLoggingEnabled(LogUtil.debug);
			QHStatAgent.onError(activity);
			QHStatAgent.init(activity);
		}
	}

	protected static boolean isLoggedIn() {
		String token = AccountInfo.getToken();
		String sessionId = AccountState.getSessionId();
		String qid = AccountInfo.getQid();
		return (!TextUtils.isEmpty(token)) && (!TextUtils.isEmpty(sessionId)) && (!TextUtils.isEmpty(qid));
	}

	public static void reportEvent(Context context, String eventId) {
		if ((context != null) && (!TextUtils.isEmpty(eventId))) {
			// Setting the user id on every call keeps events tied to whichever qid is current at
			// send time.
			setUserId(context);
			QHStatAgent.onEvent(context, eventId, buildCommonParams(context));
		}
	}

	public static void reportEventWithParams(Context context, String eventId, HashMap eventParams) {
		if ((context != null) && (!TextUtils.isEmpty(eventId))) {
			setUserId(context);
			HashMap params = buildCommonParams(context);
			// The caller's parameters go in last, so a key such as "qid" supplied by the caller
			// replaces the common value.
			if ((params != null) && (eventParams != null))
				params.putAll(eventParams);
			QHStatAgent.onEvent(context, eventId, params);
		}
	}

	protected static void setUserId(Context context) {
		if (context != null) {
			String qid = AccountInfo.getQid();
			LogUtil.d("", "QHStat", "qid=" + qid);
			QHStatAgent.setUserId(context, qid);
		}
	}

	static {
		// Same name and code as SdkInfo's "1.5.0(518)" and the res_518 file names checked by
		// ResourceChecker.
		sdkVersion = "1.5.0";
		sdkVersionCode = String.valueOf(518);
	}
}
