package com.qihoo.livecloud.plugin;

import android.content.Context;

/**
 * Receives install and update events. The plugin argument is the id passed to PluginManager, so
 * one callback can tell several plugins apart.
 */
public interface PluginCallback extends KeepProguard {
    /**
     * 插件升级或安装的开始的回调
     *
     * @param context Context
     * @param plugin 插件类型
     */
    void onStart(Context context, int plugin);

    /**
     * 插件升级或安装的过程的回调
     *
     * @param context  Context
     * @param plugin   插件类型
     * @param progress 具体的进度
     */
    void onProgress(Context context, int plugin, int progress);

    /**
     * 插件升级或安装完成的回调
     *
     * @param context     Context
     * @param plugin      插件类型
     * @param succeed     true 成功；false 失败
     * @param fail_errNum 失败原因
     */
    void onComplete(Context context, int plugin, boolean succeed, int fail_errNum);

    /**
     * 取消升级或安装的回调
     */
    void onCancel(Context context, int plugin);
}
