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

	protected static HashMap buildCommonParams(Context paramContext) {
		HashMap localHashMap = new HashMap();
		String str1 = AppUtil.getAppKey(paramContext);
		if (!TextUtils.isEmpty(str1))
			localHashMap.put("appkey", str1);
		String str2 = String.valueOf(AppUtil.getAppId(paramContext));
		if (!TextUtils.isEmpty(str2))
			localHashMap.put("appid", str2);
		if (paramContext != null) {
			String str3 = paramContext.getPackageName();
			if (!TextUtils.isEmpty(str3))
				localHashMap.put("packagename", str3);
		}
		localHashMap.put("sdkVersionName", sdkVersion);
		localHashMap.put("sdkVersionCode", sdkVersionCode);
		localHashMap.put("qid", AccountInfo.getQid());
		localHashMap.put("loginStatus", isLoggedIn() ? "login" : "notlogin");
		return localHashMap;
	}

	public static HashMap buildKeyValueParams(String paramString1, String paramString2) {
		HashMap localHashMap = new HashMap();
		localHashMap.put(paramString1, paramString2);
		return localHashMap;
	}

	public static HashMap buildMapFromArrays(String[] paramArrayOfString1, String[] paramArrayOfString2) {
		HashMap localHashMap = new HashMap();
		if ((paramArrayOfString1.length > 0) && (paramArrayOfString2.length > 0) && (paramArrayOfString1.length == paramArrayOfString2.length))
			for (int i = 0; i < paramArrayOfString1.length; i++)
				localHashMap.put(paramArrayOfString1[i], paramArrayOfString2[i]);
		return localHashMap;
	}

	public static HashMap buildReasonParams(String paramString) {
		HashMap localHashMap = new HashMap();
		localHashMap.put("reason", paramString);
		return localHashMap;
	}

	public static void init(Activity paramActivity) {
		if (paramActivity != null) {
			QHConfig.setAppkey(paramActivity, "YOUR_QHSTAT_APPKEY");
			String str1 = AppUtil.getChannel(paramActivity);
			String str2 = sdkVersion + "_" + sdkVersionCode;
			LogUtil.d("", "QHStat", new Object[] { "channel=" + str1 + ", version=" + str2 });
			QHStatAgent.registerActivity(paramActivity.getApplication());
			QHStatAgent.setChannel(paramActivity, str1);
			QHConfig.setDebugMode(paramActivity, LogUtil.debug);
			QHConfig.setVersionName(str2);
			QHStatAgent.setLoggingEnabled(LogUtil.debug);
			QHStatAgent.onError(paramActivity);
			QHStatAgent.init(paramActivity);
		}
	}

	protected static boolean isLoggedIn() {
		String str1 = AccountInfo.getToken();
		String str2 = AccountState.getSessionId();
		String str3 = AccountInfo.getQid();
		return (!TextUtils.isEmpty(str1)) && (!TextUtils.isEmpty(str2)) && (!TextUtils.isEmpty(str3));
	}

	public static void reportEvent(Context paramContext, String paramString) {
		if ((paramContext != null) && (!TextUtils.isEmpty(paramString))) {
			setUserId(paramContext);
			QHStatAgent.onEvent(paramContext, paramString, buildCommonParams(paramContext));
		}
	}

	public static void reportEventWithParams(Context paramContext, String paramString, HashMap paramHashMap) {
		if ((paramContext != null) && (!TextUtils.isEmpty(paramString))) {
			setUserId(paramContext);
			HashMap localHashMap = buildCommonParams(paramContext);
			if ((localHashMap != null) && (paramHashMap != null))
				localHashMap.putAll(paramHashMap);
			QHStatAgent.onEvent(paramContext, paramString, localHashMap);
		}
	}

	protected static void setUserId(Context paramContext) {
		if (paramContext != null) {
			String str = AccountInfo.getQid();
			LogUtil.d("", "QHStat", new Object[] { "qid=" + str });
			QHStatAgent.setUserId(paramContext, str);
		}
	}

	static {
		sdkVersion = "1.5.0";
		sdkVersionCode = String.valueOf(518);
	}
}
