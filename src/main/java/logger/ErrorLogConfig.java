/*
 * Supplies the uncaught-exception log file name, crash report URL and error log type.
 */
package logger;

public interface ErrorLogConfig {
	String getUncaughtExceptionsLogName();
	String getCrashReportUrl();
	String getErrorLogType();
}
