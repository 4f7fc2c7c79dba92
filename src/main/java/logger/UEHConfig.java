/*
 * Eagerly created singleton ErrorLogConfig that returns fixed values: the exceptions log name, an
 * empty crash report URL and a constant error log type.
 */
package logger;

import java.io.File;

/**
 * 默认异常日志配置器
 */
public class UEHConfig implements ErrorLogConfig {
	
	private static final UEHConfig sInstance = new UEHConfig();
	
	private UEHConfig() {
	}
	public static UEHConfig getInstance(){
		return sInstance;
	}

	@Override
	public String getUncaughtExceptionsLogName() {
		return "rtc_uncaught_exception.txt";
	}
	
	public String getUEHPath(){
		// Joins XLog's log path with the same exceptions log file name.
		return XLog.getLogPath()+ File.separator+ getUncaughtExceptionsLogName();
	}

	/**
	 * 发送异常前请再次确认CrashReportUrl
	 */
	@Override
	public String getCrashReportUrl() {
		return "";
	}

	/**
	 * 设置错误日志发送给服务器使用的产品名称
	 */
	@Override
	public String getErrorLogType() {
		return "WukongTvLiving";
	}
}
