/*
 * Callbacks for when a download is added and when its state changes.
 */
package com.qihoo.download;

import com.qihoo.download.model.DownloadInfo;

/** 下载观察者: 下载加入与状态变化时被通知 */
public interface DownloadObserver {
	void onDownloadAdded(DownloadInfo info);

	void onDownloadChange(DownloadInfo info, boolean override);
}
