/*
 * Reports whether external storage is mounted with read and write access.
 */
package logger;

import android.os.Environment;

public class BasicFileUtils {

	public static boolean externalStorageExist() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
