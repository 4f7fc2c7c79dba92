/*
 * Installs, updates, loads and removes native plugins kept under the private cache dir in
 * plugin/<tag>. checkInstallOrUpdatePlugin reads the online config. When the installed version
 * differs, it downloads the zip while hashing it, checks the MD5, unpacks into a .tmp folder,
 * swaps that folder in, and only then records the version in prefs. A plugin counts as installed
 * only when that version is recorded and every file from getDefaultPluginFiles exists in its
 * folder. loadPlugin System.loads those files in list order and then marks the plugin in sLoaded,
 * and removePlugin clears both marks and deletes the folder.
 */
package com.qihoo.livecloud.plugin.core;

import android.text.TextUtils;

import com.qihoo.livecloud.plugin.AppConfig;
import com.qihoo.livecloud.plugin.PluginBean;
import com.qihoo.livecloud.plugin.PluginManager;
import com.qihoo.livecloud.plugin.base.network.HttpConstant;
import com.qihoo.livecloud.plugin.base.utils.HJDirUtils;
import com.qihoo.livecloud.tools.Logger;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.DigestOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 插件的安装、升级、加载与删除: 按线上配置下载插件包, 校验 MD5, 解压到插件目录, 记下版本号
 */
public class PluginUpdateHelper {
    private static final String TAG = "PluginUpdateHelper";

    // 已安装的插件版本号
    private static final String KEY_VERSION = ".version";

    /**
     * One in-memory flag per plugin id from 0 to PLUGIN_MAX. Any id outside that range throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final boolean[] sLoaded = new boolean[PluginBean.PLUGIN_MAX + 1];

    /**
     * @return 已安装的插件版本号, 没有安装时为 ""
     */
    public static String getPluginVersion(int plugin) {
        return PluginDownloadHelper.prefs().getString(PluginDownloadHelper.getPluginTag(plugin) + KEY_VERSION, "");
    }

    /**
     * 应用自带的插件(plugin.json 列出的文件都在应用的 so 目录里)
     */
    public static boolean isDefaultPluginInstalled(int plugin) {
        String libDir = AppConfig.getAppContext().getApplicationInfo().nativeLibraryDir;
        // A null or empty file list gives false.
        return libDir != null && allExist(new File(libDir), PluginManager.getInstance().getDefaultPluginFiles(plugin));
    }

    public static boolean isPluginInstalled(int plugin) {
        // Needs both a recorded version and every listed file in the plugin folder.
        return !TextUtils.isEmpty(getPluginVersion(plugin))
                && allExist(getPluginDir(plugin), PluginManager.getInstance().getDefaultPluginFiles(plugin));
    }

    public static int loadPlugin(int plugin) {
        if (!isPluginInstalled(plugin)) {
            return PluginBean.ERROR_NOT_INSTALL;
        }
        try {
            // Stops at the first failing file. Libraries loaded before it stay loaded, but the
            // plugin's flag stays false.
            for (String file : PluginManager.getInstance().getDefaultPluginFiles(plugin)) {
                loadLibrary(new File(getPluginDir(plugin), file).getAbsolutePath());
            }
        } catch (Throwable t) {
            Logger.e(TAG, "load plugin " + plugin + " failed: " + t);
            return PluginBean.ERROR_PLUGIN_LOAD_FAILED;
        }
        sLoaded[plugin] = true;
        return PluginBean.ERROR_SUCCESS;
    }

    private static void loadLibrary(String path) {
        System.load(path);
    }

    public static boolean isPluginLoaded(int plugin) {
        return sLoaded[plugin];
    }

    public static int removePlugin(int plugin) {
        // The flag and the version are cleared before deleting, so even if deletion fails the
        // plugin no longer counts as installed.
        sLoaded[plugin] = false;
        PluginDownloadHelper.prefs().edit().remove(PluginDownloadHelper.getPluginTag(plugin) + KEY_VERSION).apply();
        return delete(getPluginDir(plugin)) ? PluginBean.ERROR_SUCCESS : PluginBean.ERROR_PLUGIN_DELETE_FAILED;
    }

    /**
     * 忘掉线上配置的版本号
     */
    public static void clearPluginConfig(int plugin) {
        PluginDownloadHelper.prefs().edit()
                .remove(PluginDownloadHelper.getPluginTag(plugin) + PluginDownloadHelper.KEY_CONFIG_VERSION).apply();
    }

    /**
     * 在工作线程上: 下载线上配置, 已安装的版本不是配置给出的就下载插件包, 校验、解压、记下版本号
     *
     * @return PluginBean.ERROR_*
     */
    public static int checkInstallOrUpdatePlugin(int plugin, PluginDownloadListener listener) {
        String tag = PluginDownloadHelper.getPluginTag(plugin);
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        // The config is read into memory. A cancel is returned as is, and every other failure
        // becomes ERROR_CONFIG_DOWNLOAD_FAILED.
        int result = PluginDownloadHelper.download(HttpConstant.Other.pluginConfig, text, null, listener, false);
        if (result != PluginBean.ERROR_SUCCESS) {
            return result == PluginBean.ERROR_CANCEL ? result : PluginBean.ERROR_CONFIG_DOWNLOAD_FAILED;
        }
        String version;
        String url;
        String md5;
        try {
            // Expects an object under this plugin's tag with string fields version, url and md5.
            // Anything missing gives ERROR_CONFIG_PARSE_FAILED.
            JSONObject config = new JSONObject(text.toString("UTF-8")).getJSONObject(tag);
            version = config.getString("version");
            url = config.getString("url");
            md5 = config.getString("md5");
        } catch (Exception e) {
            Logger.e(TAG, "plugin config: " + e);
            return PluginBean.ERROR_CONFIG_PARSE_FAILED;
        }
        // The config version is recorded even when no download follows.
        PluginDownloadHelper.prefs().edit().putString(tag + PluginDownloadHelper.KEY_CONFIG_VERSION, version).apply();
        // A case-insensitive version match with all files present means there is nothing to do.
        if (version.equalsIgnoreCase(getPluginVersion(plugin)) && isPluginInstalled(plugin)) {
            return PluginBean.ERROR_SUCCESS;
        }

        File zip = new File(HJDirUtils.getPrivateCacheDir(), tag + ".zip");
        File dir = getPluginDir(plugin);
        // Unpacking into a sibling .tmp folder leaves the installed folder untouched if the unpack
        // fails.
        File unzipped = new File(dir.getPath() + ".tmp");
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // The digest is updated as bytes are written, so the zip is never read back for
            // hashing. try-with-resources closes the stream before the digest is read.
            try (OutputStream out = new DigestOutputStream(new FileOutputStream(zip), digest)) {
                result = PluginDownloadHelper.download(url, out, zip.getParentFile(), listener, true);
            }
            // ERROR_UNKNOWN becomes ERROR_ZIP_DOWNLOAD_FAILED; any other failure, such as a
            // cancel, is returned unchanged.
            if (result == PluginBean.ERROR_UNKNOWN) {
                return PluginBean.ERROR_ZIP_DOWNLOAD_FAILED;
            }
            if (result != PluginBean.ERROR_SUCCESS) {
                return result;
            }
            // %032x left-pads with zeros, so a digest whose first byte is 0x0a prints as "0a…" and
            // still matches a 32-character config value.
            if (!md5.equalsIgnoreCase(String.format("%032x", new BigInteger(1, digest.digest())))) {
                return PluginBean.ERROR_ZIP_MD5_DISMATCH;
            }
            result = unzip(zip, unzipped, PluginManager.getInstance().getDefaultPluginFiles(plugin));
            if (result != PluginBean.ERROR_SUCCESS) {
                return result;
            }
            // The old plugin is removed just before the rename. If the rename then fails, the
            // plugin stays uninstalled until a later run succeeds.
            removePlugin(plugin);
            if (!unzipped.renameTo(dir)) {
                return PluginBean.ERROR_ZIP_UNZIP_FAILED;
            }
            // The version is written last, so an interruption before this point leaves the plugin
            // counted as not installed.
            PluginDownloadHelper.prefs().edit().putString(tag + KEY_VERSION, version).apply();
            return PluginBean.ERROR_SUCCESS;
        } catch (IOException | NoSuchAlgorithmException e) {
            Logger.e(TAG, "plugin zip: " + e);
            return PluginBean.ERROR_ZIP_DOWNLOAD_FAILED;
        } finally {
            // Runs on every return path. After a successful rename the .tmp folder no longer
            // exists, and delete just returns true.
            zip.delete();
            delete(unzipped);
        }
    }

    private static File getPluginDir(int plugin) {
        return new File(HJDirUtils.getPrivateCacheDir(), "plugin" + File.separator + PluginDownloadHelper.getPluginTag(plugin));
    }

    private static boolean allExist(File dir, List<String> files) {
        // A null or empty list returns false, so a plugin with no file list never counts as
        // installed.
        if (files == null || files.isEmpty()) {
            return false;
        }
        for (String file : files) {
            if (!new File(dir, file).isFile()) {
                return false;
            }
        }
        return true;
    }

    // 解压到 dir, 再看 plugin.json 列出的文件是否都在
    private static int unzip(File zip, File dir, List<String> files) {
        // Clears anything left in the target folder from an earlier attempt.
        delete(dir);
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            byte[] buf = new byte[8192];
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                File file = new File(dir, entry.getName());
                // An entry resolving outside the folder, such as "../x", aborts the whole unzip
                // with ERROR_ZIP_UNZIP_FAILED.
                if (!file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                    throw new IOException("entry outside the plugin folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Creates parent folders for entries whose directories have no entry of their own.
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    for (int n; (n = in.read(buf)) != -1; ) {
                        out.write(buf, 0, n);
                    }
                }
            }
        } catch (IOException e) {
            Logger.e(TAG, "unzip " + zip + ": " + e);
            return PluginBean.ERROR_ZIP_UNZIP_FAILED;
        }
        // Extra files in the zip are allowed; only the listed files must exist.
        return allExist(dir, files) ? PluginBean.ERROR_SUCCESS : PluginBean.ERROR_ZIP_FILE_DISMATCH;
    }

    private static boolean delete(File file) {
        // listFiles returns null for a plain file or a missing path, which ends the recursion.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // Also returns true when the path never existed.
        return !file.exists() || file.delete();
    }
}
