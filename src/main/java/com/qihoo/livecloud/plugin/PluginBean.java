/*
 * Plain constants shared by the plugin code: integer plugin ids, a version string for each plugin,
 * and numeric result codes.
 */
package com.qihoo.livecloud.plugin;

/**
 * 插件类型、版本号与错误码常量
 *
 */
public class PluginBean implements KeepProguard {

    public static final String TAG = "PluginBean";

    /**
     * Ids run from 0 to 3; LiveCloudPlayerPreload uses PLUGIN_LIVEPLAY.
     */
    public static final int PLUGIN_LIVE = 0;
    public static final int PLUGIN_LIVEPLAY = 1;
    public static final int PLUGIN_BEAUTY = 2;
    public static final int PLUGIN_RECORD = 3;
    /**
     * Equals PLUGIN_RECORD, so it is the largest id itself rather than a count; there are four
     * ids.
     */
    public static final int PLUGIN_MAX = 3;

    /**
     * Each plugin id has its own version string, and the strings differ in length; for example,
     * the player's has four parts.
     */
    public static final String PLUGIN_VERSION_LIVE = "1.0.0";
    public static final String PLUGIN_VERSION_LIVEPLAY = "1.0.3.101";
    public static final String PLUGIN_VERSION_BEAUTY = "1.0.1";
    public static final String PLUGIN_VERSION_RECORD = "1.0.0";

    /**
     * Codes 3 to 12 are distinct failure causes, alongside 0 for success, 1 for cancel, 2 for not
     * installed and -1 for unknown.
     */
    public static final int ERROR_NO_SPACES = 3;            // 手机没有空间了
    public static final int ERROR_CONFIG_DOWNLOAD_FAILED = 4;
    public static final int ERROR_CONFIG_PARSE_FAILED = 5;
    public static final int ERROR_ZIP_DOWNLOAD_FAILED = 6;
    public static final int ERROR_ZIP_MD5_DISMATCH = 7;
    public static final int ERROR_ZIP_UNZIP_FAILED = 8;
    public static final int ERROR_ZIP_FILE_DISMATCH = 9;
    public static final int ERROR_PLUGIN_DELETE_FAILED = 10;
    public static final int ERROR_PLUGIN_LOAD_FAILED = 11;
    public static final int ERROR_INSTALL_RUNNING = 12;
    public static final int ERROR_SUCCESS = 0;              // 成功
    public static final int ERROR_CANCEL = 1;               // 取消
    public static final int ERROR_NOT_INSTALL = 2;
    public static final int ERROR_UNKNOWN = -1;             // 未知错误类型
}
