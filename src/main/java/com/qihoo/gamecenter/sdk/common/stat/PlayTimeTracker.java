/*
 * Singleton that measures how long this app stays in the foreground. A Timer thread checks the top
 * activity package every 5 seconds and posts it, with this app's package name, to a handler on the
 * main looper. The handler adds 5 seconds to an in-memory counter and to a persisted one while
 * this app is on top. When the top app changes away from this one, it reports and clears both.
 * start reports any persisted time left from before, and stop cancels the timer and reports the
 * in-memory time.
 */
package com.qihoo.gamecenter.sdk.common.stat;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.qihoo.gamecenter.sdk.common.util.AppUtil;
import com.qihoo.gamecenter.sdk.common.util.PrefUtil;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 定时器，每5秒检查一次，计算玩游戏的时长，并上报统计信息
 * 
 */
public class PlayTimeTracker {
	private String topPackage;
	private long playTime = 0L;
	/**
	 * Created lazily by getInstance; the constructor builds the timer and task but nothing runs
	 * until start.
	 */
	public static PlayTimeTracker instance;
	/**
	 * Replaced by the application context of each non-null context passed in; the timer task and
	 * preference calls all read it.
	 */
	private static Context appContext;
	private Timer timer;
	private TimerTask timerTask;
	private Handler handler = null;


	private PlayTimeTracker() {
		initTimer();
	}

	public static PlayTimeTracker getInstance(Context context) {
		if (context != null)
			appContext = context.getApplicationContext();
		if (instance == null)
			instance = new PlayTimeTracker();
		return instance;
	}

	/**
	 * Kept under key app_intervaltime in the WukongSDKPre preferences so accumulated seconds
	 * outlive the process and can be reported by the next start.
	 */
	private void saveIntervalTime(long seconds) {
		PrefUtil.putLong(appContext, "app_intervaltime", seconds, "WukongSDKPre");
	}
	
	private void reportPlayTime(long seconds, String from) {
		// Zero seconds sends nothing; otherwise both the persisted and in-memory counters are
		// reset after the event.
		if (seconds == 0L)
			return;
		HashMap params = new HashMap();
		// The value is sent as text, e.g. 15 becomes "15s".
		params.put("app_time", seconds + "s");
		params.put("from", from);
		StatReporter.reportEventWithParams(appContext, "app_intervaltime", params);
		saveIntervalTime(0L);
		playTime = 0L;
	}

	private class TopActivityHandler extends Handler {
		public TopActivityHandler(Looper looper) {
			super(looper);
		}

		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			String pkgname = bundle.getString("_pkgname");
			String topactivity = bundle.getString("_topactivity");
			// Example: three ticks with this app on top give playTime 15 and add 15 persisted; on
			// the next tick another app is on top while topPackage is still ours, so 15 is
			// reported as change_topapp.
			if (pkgname.equals(topactivity)) {
				playTime = (5L + playTime);
				saveIntervalTime(5L + loadIntervalTime());
			} else if (pkgname.equals(topPackage))
				reportPlayTime(playTime, "change_topapp");
			// Remembers this tick's top package so the next tick can tell that focus left this
			// app.
			topPackage = topactivity;
			super.handleMessage(msg);
		}
	}

	private void initTimer() {
		// The main looper makes the counters and preferences change on the main thread, not on the
		// Timer thread.
		handler = new TopActivityHandler(Looper.getMainLooper());
		timer = new Timer();
		timerTask = new TimerTask() {
			public void run() {
				// Runs on the Timer's background thread; it only gathers the two names and hands
				// them to the handler.
				String topactivity = AppUtil.getTopActivityPackage(appContext);
				String pkgname = "";
				if (appContext != null)
					pkgname = appContext.getPackageName();
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("_pkgname", pkgname);
				bundle.putString("_topactivity", topactivity);
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		};
	}

	private long loadIntervalTime() {
		return PrefUtil.getLong(appContext, "app_intervaltime", 0L, "WukongSDKPre");
	}

	public void start() {
        // stop nulls the timer, so after a stop this branch is false and a fresh Timer and task
        // are built, since a cancelled Timer cannot schedule again.
        if(timerTask != null && timer != null){
            timer.schedule(timerTask, 0, 5000);
        }else{
            initTimer();
            timer.schedule(timerTask, 0, 5000);
        }
		// Reports time saved in earlier runs under "init_name", then clears it.
		reportPlayTime(loadIntervalTime(), "init_name");
	}

	public void stop() {
		if(timerTask != null && timer != null){
            timer.cancel();
            timer = null;
        }
		reportPlayTime(this.playTime, "exit_game");
	}
}
