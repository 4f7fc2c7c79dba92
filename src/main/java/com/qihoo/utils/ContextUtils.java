package com.qihoo.utils;

import android.content.Context;

import com.qihoo.unityrtc.BasicConfig;

/** 应用的 Context: 应用启动时交给 BasicConfig 的那个 */
public class ContextUtils {
	/**
	 * Reads BasicConfig on every call, so it follows any later change to the stored context.
	 */
	public static Context getContext() {
		return BasicConfig.getInstance().getContext();
	}
}
