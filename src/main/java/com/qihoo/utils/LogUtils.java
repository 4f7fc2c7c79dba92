/*
 * Routes debug logs and soft assertions to XLog, so they reach both logcat and the log file.
 */
package com.qihoo.utils;

import logger.XLog;

public class LogUtils {
	public static void debug(String tag, String msg) {
		XLog.debug(tag, msg);
	}

	/** 条件不成立时记下调用处, 不中断调用者 */
	public static void assertTrue(boolean condition) {
		if (!condition) {
			XLog.error("LogUtils", new AssertionError("assertTrue failed"));
		}
	}
}
