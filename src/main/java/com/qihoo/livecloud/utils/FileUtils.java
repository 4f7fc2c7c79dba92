/*
 * Makes sure a directory path exists, creating any missing parents.
 */
package com.qihoo.livecloud.utils;

import java.io.File;

public class FileUtils {

    public static boolean createDir(String path) {
        File dir = new File(path);
        // True if it already is a directory or mkdirs made it; false if a plain file is there or
        // creation fails.
        return dir.isDirectory() || dir.mkdirs();
    }
}
