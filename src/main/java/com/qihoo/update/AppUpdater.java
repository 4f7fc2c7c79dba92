/*
 * Compares an installed package's versionCode with the one the server reports, using the app
 * context's PackageManager.
 */
package com.qihoo.update;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.qihoo.model.AppInfo;
import com.qihoo.utils.ContextUtils;

class AppUpdater {
	/** 已安装的版本是否比 app 旧; 未安装时为 false */
	boolean checkUpdate(AppInfo app) {
		try {
			PackageInfo installed = ContextUtils.getContext().getPackageManager().getPackageInfo(app.packageName, 0);
			// E.g. installed 5 and server 7 gives true; equal codes give false.
			return installed.versionCode < app.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
