/*
 * Reads a whole file into a UTF-8 string and deletes files, reporting failure as null or false
 * instead of throwing.
 */
package com.qihoo.unityrtc.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;

import logger.XLog;

public class FileUtil {

    /**
     * 读取文件内容，文件不存在或读取失败时返回 null
     */
    public static String file2String(String path) {
        File file = new File(path);
        // Directories and missing paths both fail isFile, so they return null without logging.
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            // Bytes are gathered first and decoded once, so a multi-byte character split across
            // two reads still decodes correctly.
            return out.toString("UTF-8");
        } catch (IOException e) {
            XLog.error("FileUtil", e);
            return null;
        }
    }

    public static boolean deleteFile(String path) {
        File file = new File(path);
        return file.exists() && file.delete();
    }
}
