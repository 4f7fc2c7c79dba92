/*
 * Logs at debug level only when debug is true; d("id=", "T", 5, 7) logs "id=5 7" under tag T.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.text.TextUtils;
import android.util.Log;

public class LogUtil {
	public static boolean debug = false;

	public static void d(String prefix, String tag, Object... args) {
		if (debug)
			Log.d(tag, prefix + TextUtils.join(" ", args));
	}
}
