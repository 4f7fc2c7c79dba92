/*
 * Plain holder that QueryJob fills from the update server's JSON reply.
 */
package com.qihoo.model;

/** 应用信息: 更新服务器给出的某个应用的最新版本 */
public class AppInfo {
	public String packageName;
	public int versionCode;
}
