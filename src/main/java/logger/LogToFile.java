/*
 * Writes one timestamped line to a named file in a log folder, creating the folder first if
 * needed.
 */
package logger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogToFile {

	public static String getLogPath() {
		return XLog.getLogPath();
	}

	/**
	 * Synchronized so that lines from several threads of this process do not interleave; a null
	 * dir silently drops the text.
	 */
	public static synchronized void writeLogToFile(String dir, String name, String text, boolean append, long millis) {
		if (dir == null) {
			return;
		}
		File folder = new File(dir);
		folder.mkdirs();
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(millis));
		try (FileWriter writer = new FileWriter(new File(folder, name), append)) {
			writer.write(time + " " + text + "\n");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
