package com.qihoo.update;

/**
 * Both callbacks receive the UpdateRequest, so one listener can tell several requests apart.
 */
public interface UpdateListener {
	/** 查询结果: results[0] 为已安装版本是否较旧; 返回 2 表示只要通知 (有更新时 onUpdateResult) */
	int onQueryResult(UpdateRequest request, Boolean[] results);

	void onUpdateResult(boolean updated, int type, UpdateRequest request, Object extra);
}
