/*
 * Builds and caches the root folder for SDK files and hands out subfolders under it, creating each
 * folder on disk before returning its path. The root is chosen once. With an SD card it is
 * sdcard/<APP_DIR or package name>/LiveCloud/, and otherwise it is the app-private folder named
 * LiveCloud. Every folder getter goes through getBaseDir, so the root exists before any child is
 * made, and each returned folder path ends with a separator.
 */
package com.qihoo.livecloud.plugin.base.utils;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.livecloud.plugin.AppConfig;
import com.qihoo.livecloud.utils.DiskUtils;
import com.qihoo.livecloud.utils.FileUtils;

import java.io.File;

/**
 * 全局的文件路径都在这里设置 其他地方单独使用 HJDirUtils
 */
public class HJDirUtils {

    private static final String SDK_DIR_ROOT = "LiveCloud";
    /**
     * Empty means the package name is used under the SD card root; it is read only when the root
     * is first built.
     */
    private static String APP_DIR = "";//应用内所用的基地址，为空时使用包名
    /**
     * Cached root path; null until the first build.
     */
    private static String BASE_DIR = null;//基路径根目录

    // 日志文件最大长度
    public static final long LOG_LENGTH_MAX = 1024 * 1024 * 5;

    // sdk 基路径
    public static String getBaseDir() {
        // The cached path still goes through createDir, so the folder is remade if it was deleted
        // after caching.
        if (!TextUtils.isEmpty(BASE_DIR)) {
            FileUtils.createDir(BASE_DIR);
            return BASE_DIR;
        }
        StringBuilder builder = new StringBuilder();
        if (DiskUtils.checkSDCard()) {
            builder.append(DiskUtils.getSdcardDir()).append(File.separator);
            if (TextUtils.isEmpty(APP_DIR))
                builder.append(AppConfig.getAppContext().getPackageName());
            else
                builder.append(APP_DIR);
            builder.append(File.separator).append(SDK_DIR_ROOT);
        } else {
            // Without an SD card, the private folder returned by getDir is used directly as the
            // root, with no LiveCloud subfolder added below it.
            builder.append(AppConfig.getAppContext().getDir(SDK_DIR_ROOT, Context.MODE_PRIVATE));
        }
        builder.append(File.separator);
        FileUtils.createDir(builder.toString());
        BASE_DIR = builder.toString();
        return BASE_DIR;
    }

    // 私有缓存文件夹
    public static String getPrivateCacheDir() {
        return AppConfig.getAppContext().getCacheDir().getAbsolutePath();
    }

    // 日志文件夹
    public static String getLogDir() {
        String path = new File(getBaseDir(), "log").getAbsolutePath() + File.separator;
        FileUtils.createDir(path);
        return path;
    }

    // 聊天日志文件夹
    public static String getChatLogDir() {
        // Nested under log, so getLogDir creates the root and log first; for example
        // <root>log/chat/.
        String path = new File(getLogDir(), "chat").getAbsolutePath() + File.separator;
        FileUtils.createDir(path);
        return path;
    }

    // 推流日志文件夹
    public static String getPushLogDir() {
        String path = new File(getLogDir(), "push").getAbsolutePath() + File.separator;
        FileUtils.createDir(path);
        return path;
    }

    // crash 文件夹
    public static String getCrashDir() {
        String path = new File(getLogDir(), "crash").getAbsolutePath() + File.separator;
        FileUtils.createDir(path);
        return path;
    }

    // 字幕文件夹
    public static String getSubtitleDir() {
        String path = new File(getBaseDir(), "subtitle").getAbsolutePath() + File.separator;
        FileUtils.createDir(path);
        return path;
    }

    // 视频文件夹
    public static String getVideoDir() {
        String path = new File(getBaseDir(), "video").getAbsolutePath() + File.separator;
        FileUtils.createDir(path);
        return path;
    }

    public static String getPictureDir() {
        String path = new File(getBaseDir(), "picture").getAbsolutePath() + File.separator;
        FileUtils.createDir(path);
        return path;
    }

    public static String getShareScreenPath(){
        // This is a file path, not a folder, so no createDir is called; it relies on getBaseDir
        // ending with a separator.
        return getBaseDir() + "share_screen.jpg";
    }

    public static String getFaceuDir() {
        String path = new File(getBaseDir(), "faceeff").getAbsolutePath() + File.separator;
        FileUtils.createDir(path);
        return path;
    }

    // Resource Dir
    public static String getResourceDir(){
        String path = new File(getBaseDir(), "resource").getAbsolutePath() + File.separator;
        FileUtils.createDir(path);
        return path;
    }
}
