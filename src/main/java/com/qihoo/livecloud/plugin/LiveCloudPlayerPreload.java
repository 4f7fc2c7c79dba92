/*
 * Narrows the generic PluginManager API to the player plugin, PLUGIN_LIVEPLAY. init must run
 * first: it caches the application context in AppConfig and keeps the given context for install
 * checks. Each static method forwards to the PluginManager singleton with the stored plugin id and
 * returns its result unchanged.
 */
package com.qihoo.livecloud.plugin;

import android.content.Context;

public class LiveCloudPlayerPreload {

    private static Context mContext;
    private static int mPlugin = PluginBean.PLUGIN_LIVEPLAY;

    public static void init(Context context) {
        AppConfig.init(context);

        // Keeps the context as given, unlike AppConfig, which keeps the application context.
        mContext = context;
        // Resets the id so every later call targets the player plugin.
        mPlugin = PluginBean.PLUGIN_LIVEPLAY;
    }

    public static boolean isDefaultPlayerPluginInstalled() {
        return PluginManager.getInstance().isDefaultPluginInstalled(mPlugin);
    }

    public static boolean isPlayerPluginValid() {
        return PluginManager.getInstance().isPluginValid(mPlugin);
    }

    public static int loadPlayerPlugin() {
        return PluginManager.getInstance().loadPlugin(mPlugin);
    }

    public static int checkInstallOrUpdatePlayerPlugin(final PlayerPluginCallback callback) {
        // Passes a null context if init was never called. The adapter drops the plugin id from
        // each event and forwards the event only when a callback was supplied, so a null callback
        // is allowed.
        return PluginManager.getInstance().checkInstallOrUpdatePlugin(mContext, mPlugin, new PluginCallback() {
            @Override
            public void onStart(Context context, int plugin) {
                if (callback != null) {
                    callback.onStart(context);
                }
            }

            @Override
            public void onProgress(Context context, int plugin, int state) {
                if (callback != null) {
                    callback.onProgress(context, state);
                }
            }

            @Override
            public void onComplete(Context context, int plugin, boolean succeed, int fail_type) {
                if (callback != null) {
                    callback.onComplete(context, succeed, fail_type);
                }
            }

            @Override
            public void onCancel(Context context, int plugin) {
                if (callback != null) {
                    callback.onCancel(context);
                }
            }
        });
    }

    public static void cancelInstallPlayerPlugin() {
        PluginManager.getInstance().cancelInstallOrUpdatePlugin(mPlugin);
    }

    public static int removePlayerPlugin() {
        return PluginManager.getInstance().removePlugin(mPlugin);
    }

    /**
     * A player-specific listener with the same events as PluginCallback but without the plugin id.
     */
    public interface PlayerPluginCallback {
        /**
         * 插件升级或安装的开始的回调
         */
        void onStart(Context context);

        /**
         * 插件升级或安装的过程的回调
         * @param state 具体的进度
         */
        void onProgress(Context context, int state);

        /**
         * 插件升级或安装完成的回调
         * @param succeed   true 成功；false 失败
         * @param fail_type 失败原因
         */
        void onComplete(Context context, boolean succeed, int fail_type);

        /**
         * 取消升级或安装的回调
         */
        void onCancel(Context context);
    }
}
