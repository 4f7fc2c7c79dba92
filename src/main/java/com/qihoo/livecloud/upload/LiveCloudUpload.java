package com.qihoo.livecloud.upload;

import com.qihoo.livecloud.tools.SDKUploadControl;
import com.qihoo.livecloud.tools.Stats;

import java.io.File;

public class LiveCloudUpload {
	/**
	 * 获取上传并发数
	 * @param fileSize 待上传文件大小
	 */
	public static int getParallel(long fileSize) {
		// Fields that stay unfilled read 0. A threshold of 0 sends any nonempty file to the
		// queueNum path.
		SDKUploadControl upload = new SDKUploadControl();
		Stats.getUploadControlInfo(upload);
		// The threshold is multiplied by 1000 as an int before being compared as a long. For
		// example, 500 becomes 500000, and files at or below that get 0.
		if(fileSize > upload.getFileSizeThreshhold() * 1000) {
			return upload.getQueueNum();
		}
		return 0;
	}
	
	/**
	 * 上传文件
	 * @param file     待上传文件
	 * @param token    上传凭证
	 * @param config   上传配置信息
	 * @param listener 上传回调接口
	 */
	public static LiveCloudUploadEvent uploadFile(File file, String token, LiveCloudUploadConfig config, OnUploadListener listener) {
	   // Each call creates its own manager and returns it as the handle for that upload only.
	   LiveCloudUploadManager event=new LiveCloudUploadManager();
		event.uploadFile(file, token, config, listener);
		return event;
	}
	
	/**
	 * 上传数据
	 * @param data     待上传数据
	 * @param name     文件上传key，不能包含特殊字符，不能超过100byte
	 * @param token    上传凭证
	 * @param config   上传配置信息
	 * @param listener 上传回调接口
	 */
	public static LiveCloudUploadEvent uploadData(byte[] data, String name,String token,LiveCloudUploadConfig config, OnUploadListener listener) {
	    LiveCloudUploadManager event=new LiveCloudUploadManager();
		event.upload(data, name, token, config, listener);
		return event;
	}
}
