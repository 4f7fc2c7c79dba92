/*
 * One-time startup for the streaming library behind a process-wide singleton. init stores the
 * application context, turns off debug and library logging, sets up file logging, installs a crash
 * handler, reports an app-start event with device details, and picks the video capture mode for
 * the running Android version. The hasInited flag makes every call after the first do nothing.
 */
package com.qihoo;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.qihoo.livecloud.tools.DeviceIDUtils;
import com.qihoo.livecloud.tools.Logger;
import com.qihoo.livecloud.tools.Stats;
import com.qihoo.livecloudrefactor.hostin.faceu.EffectManager;
import com.qihoo.livecloudrefactor.hostin.main.HostInConstant;
import com.qihoo.livecloudrefactor.hostin.util.SharedPreferencesUtils;
import com.qihoo.unityrtc.BasicConfig;
import com.qihoo.unityrtc.common.x;

import java.io.File;

import logger.DefaultUEH;
import logger.LibConifg;
import logger.UEHConfig;
import logger.XLog;

public class UnityBridgeSDK {
	private static UnityBridgeSDK instance = new UnityBridgeSDK();
	private boolean hasInited;

	private UnityBridgeSDK() {
	}

	public static UnityBridgeSDK getInstance() {
		return instance;
	}

	public void init(Application app) {
		// The flag is set before any setup work, so a step that throws is not retried by a later
		// init call.
		if (!hasInited) {
			hasInited = true;
			BasicConfig.getInstance().setContext(app);
			x.Ext.setDebug(false);
			Logger.disable();
			initLog();
			initUEH(app);
			String brand = Build.BRAND + "_" + Build.MODEL;
			// Built as release, brand and model joined by underscores; for example release "9",
			// brand "A" and model "B" give "9_A_B".
			String osversion = Build.VERSION.RELEASE + "_" + brand;
			Stats.notifyAppStart("game", "v2.0", osversion, DeviceIDUtils.getIMEI2(app), "http://sdk.streaming.example/");
			// Below API 20 (KITKAT_WATCH) capture uses preview frames and the preference
			// "key_video_capture" is stored false; from API 20 up it uses GPU recording, stores
			// true, and also unpacks the effect model files.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH){
				SharedPreferencesUtils.putBoolean("key_video_capture", false);
				HostInConstant.CURR_VIDEO_CAPTURE = HostInConstant.VideoCapture.RECORD_ONPREVIEWFRAME;
			}else{
				SharedPreferencesUtils.putBoolean("key_video_capture", true);
				HostInConstant.CURR_VIDEO_CAPTURE = HostInConstant.VideoCapture.RECORD_GPU;
				EffectManager.copyAndUnzipModelFiles();
			}
			
			XLog.debug("Ellis","======initSDK");
		}
	}

	private void initLog() {
		// Logs are written to a "logs" folder under the library's default directory, in
		// unity_rtc_logs.txt.
		String mFolder = LibConifg.getLogDefaultDir() + File.separator + "logs";
		XLog.LogOptions options = new XLog.LogOptions();
		options.logFileName = "unity_rtc_logs.txt";
		options.logLevel = 10;
		options.honorVerbose = false;
		XLog.initialize(mFolder, options);
	}

	private void initUEH(Context context) {
		// The handler that was installed before is handed to DefaultUEH before being replaced, so
		// the new handler keeps a reference to it.
		final Thread.UncaughtExceptionHandler currentUEH = Thread.getDefaultUncaughtExceptionHandler();
		DefaultUEH myUEH = new DefaultUEH(currentUEH, context, UEHConfig.getInstance());
		Thread.setDefaultUncaughtExceptionHandler(myUEH);
	}

}
