/*
 * Keeps a static log folder and options. Each debug or error call goes to logcat and, once
 * initialize has set a folder, is also appended through LogToFile to the file named in the
 * options, with a D or E prefix.
 */
package logger;

import android.util.Log;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 日志：输出到 logcat，并追加到日志目录下的日志文件
 */
public class XLog {

	public static class LogOptions {
		public String logFileName = "log.txt";
		public int logLevel = Log.VERBOSE;
		public boolean honorVerbose = true;
	}

	private static String sLogPath;
	private static LogOptions sOptions = new LogOptions();

	public static void initialize(String folder, LogOptions options) {
		sLogPath = folder;
		// Replaces the defaults wholesale; passing null here would make later file writes fail
		// when they read logFileName.
		sOptions = options;
		new File(folder).mkdirs();
	}

	public static LogOptions getOptions() {
		return sOptions;
	}

	public static String getLogPath() {
		return sLogPath;
	}

	public static void debug(String tag, String msg) {
		// String.valueOf makes a null msg print as "null".
		Log.d(tag, String.valueOf(msg));
		toFile("D", tag, msg);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
		toFile("E", tag, msg);
	}

	public static void error(String tag, Throwable t) {
		error(tag, stackTraceOf(t));
	}

	public static String stackTraceOf(Throwable t) {
		StringWriter sw = new StringWriter();
		t.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}

	private static void toFile(String level, String tag, String msg) {
		if (sLogPath != null) {
			// Example text passed on: "D/QueryJob: query failed, ...", which LogToFile prefixes
			// with the timestamp.
			LogToFile.writeLogToFile(sLogPath, sOptions.logFileName, level + "/" + tag + ": " + msg, true, System.currentTimeMillis());
		}
	}
}
