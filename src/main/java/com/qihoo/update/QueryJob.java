/*
 * Runs on a worker thread. It asks the update server about the package named in request.extra,
 * parses packageName and versionCode into an AppInfo, stores whether an update is needed in
 * results[0], then posts a QueryTask to the engine's main handler. A non-200 reply or any
 * exception is only logged: no QueryTask is posted and results[0] is left unchanged.
 */
package com.qihoo.update;

import com.qihoo.model.AppInfo;
import com.qihoo.utils.LogUtils;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

/** 在工作线程向更新服务器 (设置 update.server) 查询请求所指应用的最新版本, 有结果时交回主线程 (QueryTask) */
class QueryJob implements Runnable {
	private static final String TAG = "QueryJob";
	final UpdateEngine engine;
	final UpdateRequest request;
	/**
	 * One-slot array shared with the caller, written here before the post.
	 */
	final Boolean[] results;

	QueryJob(UpdateEngine engine, UpdateRequest request, Boolean[] results) {
		this.engine = engine;
		this.request = request;
		this.results = results;
	}

	@Override
	public void run() {
		HttpURLConnection conn = null;
		try {
			String server = System.getProperty("update.server", "http://update.langrensha.example/");
			conn = (HttpURLConnection) new URL(server + "appinfo?packageName=" + URLEncoder.encode(request.extra, "UTF-8")).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != 200) {
				LogUtils.debug(TAG, request.extra + ": no update info, " + conn.getResponseCode());
				return;
			}
			// The \A delimiter makes next() return the whole response body as one token.
			JSONObject json = new JSONObject(new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A").next());
			AppInfo app = new AppInfo();
			app.packageName = json.getString("packageName");
			app.versionCode = json.getInt("versionCode");
			request.apps.add(app);
			// Set before posting, so the QueryTask sees the value when it runs on the main thread.
			results[0] = engine.updater.checkUpdate(app);
			engine.mainHandler.post(new QueryTask(this));
		} catch (Exception e) {
			LogUtils.debug(TAG, request.extra + ": query failed, " + e);
		} finally {
			if (conn != null) conn.disconnect();
		}
	}
}
