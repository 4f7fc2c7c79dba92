/*
 * Holds a static log subdirectory name and builds from it the log directory path under external
 * storage.
 */
package logger;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

/**
 * <p>
 *     用来配置和存储Liveplatform/baselib 模块中的一些东西
 * </p>
 */
public class LibConifg {
    public static final String LIB_TAG = "LiveFrameworkBaseLib";

    private static String logDir;

    private static final String LOG_DIRNAME = "LiveEngine";

    public static String getLogDefaultDir() {
        final String defaultPath = Environment.getExternalStorageDirectory().getPath() + File.separator;

        // With the name unset or empty the result is <external storage>/LiveEngine/1; after
        // setLogDir("abc") it is <external storage>/LiveEngine/abc.
        if (TextUtils.isEmpty(LibConifg.logDir)) {
            return defaultPath  + LOG_DIRNAME + File.separator + "1";
        }

        return defaultPath + LOG_DIRNAME + File.separator + logDir;
    }

    public static void setLogDir(String dirName) {
        LibConifg.logDir = dirName;
    }


}
