package com.qihoo.download.model;

/** 一个下载: 状态 (200 完成), 进度, 保存位置; downloadType 1 为安装包 */
public class DownloadInfo {
	public int status;
	public long currentSize;
	public long totalSize;
	public String key;
	public boolean autoInstall;
	public int downloadType;
	public String savePath;
}
