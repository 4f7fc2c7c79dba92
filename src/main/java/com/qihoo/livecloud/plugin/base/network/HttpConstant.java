/*
 * URL building blocks: scheme prefixes, the API host and its partner path, and, under Other, the
 * full addresses of the resource and plugin config files, built by concatenation.
 */
package com.qihoo.livecloud.plugin.base.network;

public class HttpConstant {

    public static final String HTTPS = "https://";

    public static final String HTTP = "http://";

    public static final String HOST = "api.live-service.example";

    public static final String HOST_PARTNER = HOST + "/api/";

    public static final String DEV_MODE = "";

    public static class Other {
        public static String resourceConfig = HTTPS + HOST + "/static/android_resource_config.json";

        // pluginConfig 表示插件配置文件地址
        public static String pluginConfig = HTTPS
                + "img.media-cdn.example/media/vod-system-bj/android_player_plugin_config.json?ver=aaa";
    }
}
