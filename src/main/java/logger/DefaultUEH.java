/*
 * Uncaught-exception handler that writes the stack trace to log files, records that a crash
 * happened along with the trace text, then passes the exception to a wrapped handler through
 * LibTaskController. The constructor resolves a cache directory from the Context, used when
 * external storage is absent. getCrashStatus and getExceptionContent expose the recorded state
 * afterwards.
 */
package logger;

import android.content.Context;
import android.util.Log;

import com.qihoo.unityrtc.common.LibTaskController;

import java.io.File;

/**
 * 默认异常处理类
 */
public class DefaultUEH implements Thread.UncaughtExceptionHandler {
	private final Thread.UncaughtExceptionHandler mUserHandler;
	public final ErrorLogConfig mConfig;
	private final String mCachePath;
	private boolean isCrash;
	private String excepcontent;
	
	public DefaultUEH(Thread.UncaughtExceptionHandler handler, Context context, ErrorLogConfig config) {
		mUserHandler = handler;
		mConfig = config;
		if (context != null) {
			File f = context.getCacheDir();
			// When getCacheDir() returns null, the path comes from the files directory's parent
			// plus "/cache", or else a fixed path built from the package name.
			mCachePath = f == null ? getCacheDir(context) : f.getAbsolutePath();
		} else {
			mCachePath = null;
		}
	}

	@Override
	public void uncaughtException(final Thread thread, final Throwable throwable) {
		if (throwable != null) {
			final Thread.UncaughtExceptionHandler userHandler = mUserHandler;
			final String stackTrace = XLog.stackTraceOf(throwable);
			// The trace is written before the wrapped handler runs, and isCrash is set only after
			// the write attempt.
			writeTraceToLog(stackTrace, mCachePath);
			isCrash = true;
			excepcontent = "Android Runtime Error: " +stackTrace;
			
			Runnable r = new Runnable() {
				@Override
				public void run() {
					if (userHandler != null) {
						userHandler.uncaughtException(thread, throwable);
					}
				}
			};
			// The wrapped handler is run through LibTaskController rather than called directly;
			// with a null handler nothing more happens here.
			LibTaskController.run(r);
		}
	}
	public String getExceptionContent(){
		return excepcontent;
	}
	public boolean getCrashStatus(){
		return isCrash;
	}

	
	private void writeTraceToLog(String traces, String cachePath) {
		String name = mConfig.getUncaughtExceptionsLogName();
		// With external storage both files go under LogToFile.getLogPath(); otherwise the
		// exceptions log goes to the cache path, which is null when no Context was given. Write
		// failures are only logged.
		if (BasicFileUtils.externalStorageExist()) {
			try {
				XLog.error("DefaultUEH", traces);
				LogToFile.writeLogToFile(LogToFile.getLogPath(), XLog.getOptions().logFileName, traces, true, System.currentTimeMillis());
				LogToFile.writeLogToFile(LogToFile.getLogPath(), name, traces, true, System.currentTimeMillis());
			} catch (Exception e) {
				Log.e("DefaultUEH",e.toString());
				
			}
		} else {
			try {
				XLog.error("DefaultUEH", traces);
				LogToFile.writeLogToFile(LogToFile.getLogPath(), XLog.getOptions().logFileName, traces, true, System.currentTimeMillis());
				LogToFile.writeLogToFile(cachePath, name, traces, true, System.currentTimeMillis());
				
			} catch (Exception e) {
				Log.e("DefaultUEH",e.toString());

			}
		}
	}

	private String getCacheDir(Context context) {

		String ret = cacheDir(context);

		File f = context.getFilesDir();

		if (f != null) {
			String parent = f.getParent();
			if (parent != null && parent.length() > 0) {
				ret = parent + "/cache";
			}
		}

		return ret;
	}

	private String cacheDir(Context context) {
		return "/data/data/" + context.getPackageName() + "/cache";
	}
}
