/*
 * Mutable request record; apps starts empty, and QueryJob appends the queried AppInfo to it.
 */
package com.qihoo.update;

import com.qihoo.model.AppInfo;

import java.util.ArrayList;
import java.util.List;

/** 一个更新请求: extra 是要查询的应用的包名, apps 是查询到的最新版本 */
public class UpdateRequest {
	public int id;
	public String extra;
	public UpdateListener listener;
	public List<AppInfo> apps = new ArrayList<AppInfo>();
}
