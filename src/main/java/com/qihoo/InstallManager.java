/*
 * Hands a finished download to the system installer by opening its saved file as an Android
 * package archive.
 */
package com.qihoo;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.qihoo.download.model.DownloadInfo;

import java.io.File;

/** 请系统安装下载完成的安装包 */
public class InstallManager {
	private static final InstallManager instance = new InstallManager();

	public static InstallManager getInstance() {
		return instance;
	}

	public void install(Context context, DownloadInfo info) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(info.savePath)), "application/vnd.android.package-archive");
		// Lets startActivity work when the context is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
